/*
 * Paints and pixel radii used to draw one ear's plot line, points and label.
 */
package io.mimi.sdk.common.audiogram

import android.graphics.Paint

data class EarPlotStyle(
    val linePaint: Paint,
    val labelPaint: Paint,
    val pointRadiusPx: Float,
    val labelPointRadiusPx: Float
)
