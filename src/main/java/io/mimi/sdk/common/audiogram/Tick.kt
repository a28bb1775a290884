/*
 * Axis tick: a data position, its text label and optional paints for the grid line and the label.
 */
package io.mimi.sdk.common.audiogram

import android.graphics.Paint

data class Tick(
    val position: Float,
    val label: String,
    val gridPaint: Paint? = null,
    val labelPaint: Paint? = null
) {
    constructor(position: Float) : this(position, position.toString())
    constructor(position: Number, label: String, gridPaint: Paint? = null, labelPaint: Paint? = null) : this(
        position.toFloat(),
        label,
        gridPaint,
        labelPaint
    )
    /**
     * The label comes from the Number's own toString, so Int 1000 gives "1000", while the Float
     * constructor turns 1000f into "1000.0".
     */
    constructor(position: Number) : this(position.toFloat(), position.toString())
}
