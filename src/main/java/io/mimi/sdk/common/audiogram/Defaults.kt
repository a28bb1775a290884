/*
 * Sizes in dp and sp that BaseAudiogramView turns into pixels for plot padding, stroke widths,
 * text sizes, label spacing and point radii.
 */
package io.mimi.sdk.common.audiogram

object Defaults {
    const val plotPaddingLeftDp = 45
    const val plotPaddingTopDp = 30
    const val plotPaddingRightDp = 30
    const val plotPaddingBottomDp = 30
    const val gridStrokeWidthDp = 1
    const val gridLabelSizeSp = 12
    const val gridFieldLabelPaddingDp = 15
    const val gridHighlightStrokeWidthDp = 2
    const val earLabelSizeSp = 10
    const val labelSpacingSp = 6

    const val lineStrokeWidthDp = 2
    const val pointRadiusDp = 5
    const val earLabelPointRadiusDp = 10
}
