/*
 * Drawable that hands all drawing to a swappable Plottable and redraws whenever that plottable is
 * replaced.
 */
package io.mimi.sdk.common.audiogram

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

class PlotDrawable(plottable: Plottable? = null) : Drawable() {
    var plottable: Plottable? = plottable
        set(value) {
            // Invalidating makes the host redraw with the new value; a null plottable draws
            // nothing.
            field = value
            invalidateSelf()
        }

    override fun draw(canvas: Canvas) {
        plottable?.plot(canvas)
    }

    override fun setAlpha(alpha: Int) = Unit

    override fun setColorFilter(colorFilter: ColorFilter?) = Unit

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
