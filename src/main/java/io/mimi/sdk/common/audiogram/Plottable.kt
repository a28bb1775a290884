/*
 * Something that draws itself onto a Canvas, such as the one PlotDrawable passes in.
 */
package io.mimi.sdk.common.audiogram

import android.graphics.Canvas

interface Plottable {
    fun plot(canvas: Canvas)
}
