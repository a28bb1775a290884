/*
 * Constants that the ear print drawable and its line generation read for stroke width, color, line
 * spacing and line height.
 */
package io.mimi.sdk.profile.base.earprint

import android.graphics.Color

object Defaults {
    const val lineWidthDp: Int = 2
    const val lineColor: Int = Color.BLACK
    const val lineSpacingDp: Int = 10
    const val minimumLineHeightRatio: Float = 0.3f

    /**
     * This equals the minimum ratio, so every rendered line gets the same height.
     */
    const val maximumLineHeightRatio: Float = 0.3f
    const val backgroundLineUnfocusedAlpha: Float = 0.25f
    const val backgroundLineFocusedAlpha: Float = 0.6f

    const val animationLineOpacity: Float = 0.25f
}
