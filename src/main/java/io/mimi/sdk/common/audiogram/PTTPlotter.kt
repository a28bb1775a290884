/*
 * Draws one ear's curve: points are mapped to pixels, joined by line segments and drawn as
 * circles, and the first point is drawn larger and carries the ear label. The segment buffer is
 * sized once from the point count at construction and is filled again on every plot call.
 */
package io.mimi.sdk.common.audiogram

import android.graphics.Canvas
import android.graphics.Rect
import io.mimi.sdk.core.model.tests.MimiTestResults

class PTTPlotter(
    private val transformer: PlotBoundsTransformer,
    private val points: List<MimiTestResults.PTTDataPoint>,
    private val label: String,
    private val style: EarPlotStyle,
) : Plottable {

    /**
     * Holds four floats per segment between consecutive points; e.g. 6 points give 5 segments and
     * 20 floats, and an empty list gives an empty array.
     */
    private val lines = FloatArray(if (points.isNotEmpty()) (points.size - 1) * 4 else 0)
    private val textBounds = Rect()

    override fun plot(canvas: Canvas) {
        if (points.isEmpty()) return
        val mappedPoints = points.map(transformer::mapDataPoint)
        plotLines(canvas, mappedPoints)
        plotLabeledPoint(canvas, mappedPoints.first())
        // With a single point the range 1..0 is empty, so only the labeled point is drawn.
        plotPoints(canvas, mappedPoints.slice(1..mappedPoints.lastIndex))
    }

    private fun plotLines(canvas: Canvas, points: List<Pair<Float, Float>>) {
        prepareLines(points)
        canvas.drawLines(lines, style.linePaint)
    }

    private fun plotLabeledPoint(canvas: Canvas, point: Pair<Float, Float>) {
        val labelPaint = style.labelPaint
        labelPaint.getTextBounds(label, 0, label.length, textBounds)
        canvas.drawCircle(point.x, point.y, style.labelPointRadiusPx, style.linePaint)
        // Centers the label text on the point, shifting it horizontally by half its width and
        // vertically by half its height.
        canvas.drawText(
            label,
            point.x - textBounds.width() / 2f,
            point.y + textBounds.height() / 2f,
            style.labelPaint,
        )
    }

    private fun plotPoints(canvas: Canvas, points: List<Pair<Float, Float>>) {
        for (point in points) {
            canvas.drawCircle(point.first, point.second, style.pointRadiusPx, style.linePaint)
        }
    }

    // Fills the line buffer with one (x1, y1, x2, y2) segment per pair of consecutive points
    private fun prepareLines(mappedPoints: List<Pair<Float, Float>>) {
        for ((idx, segment) in mappedPoints.zipWithNext().withIndex()) {
            val (p1, p2) = segment
            lines[4 * idx + 0] = p1.x
            lines[4 * idx + 1] = p1.y
            lines[4 * idx + 2] = p2.x
            lines[4 * idx + 3] = p2.y
        }
    }
}
