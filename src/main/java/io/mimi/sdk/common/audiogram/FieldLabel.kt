/*
 * A text label for the grid at a given position, aligned to the top or bottom edge.
 */
package io.mimi.sdk.common.audiogram

data class FieldLabel(
    val position: Float,
    val text: String,
    val align: Align
) {
    enum class Align { TOP, BOTTOM }
}
