/*
 * Draws an audiogram's background: grid lines at each tick, tick labels on the left edge and below
 * the plot area, and right-aligned field labels. Positions are data values that the transformer
 * maps to pixels, while viewBounds and plotBounds give the pixel edges to draw against. Lines are
 * drawn before any text so labels sit on top, and a tick's own paint overrides the style paint
 * when set.
 */
package io.mimi.sdk.common.audiogram

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF

class GridPlotter(
    private val transformer: PlotBoundsTransformer,
    private val viewBounds: RectF,
    private val plotBounds: RectF,
    private val xTicks: List<Tick>,
    private val yTicks: List<Tick>,
    private val fieldLabels: List<FieldLabel>,
    private val style: Style,
) : Plottable {

    /**
     * Paints and spacings for grid lines, axis labels and field labels
     */
    data class Style(
        val gridPaint: Paint,
        val labelPaint: Paint,
        val fieldLabelPaint: Paint,
        val fieldLabelPaddingPx: Float,
        val labelSpacingPx: Float,
    )

    /**
     * Scratch rectangle that each getTextBounds call overwrites, so it holds only the size of the
     * label measured last.
     */
    private val textBounds = Rect()

    override fun plot(canvas: Canvas) {
        plotGridLines(canvas)
        plotLabels(canvas)
    }

    private fun plotGridLines(canvas: Canvas) {
        // Ys
        for (tick in yTicks) {
            val y = transformer.mapY(tick.position)
            // Horizontal lines span the full view width, so they run under the y labels drawn at
            // the left edge.
            canvas.drawLine(
                viewBounds.left,
                y,
                viewBounds.right,
                y,
                tick.gridPaint ?: style.gridPaint,
            )
        }

        // Xs
        for (tick in xTicks) {
            val x = transformer.mapX(tick.position)
            canvas.drawLine(
                x,
                viewBounds.top,
                x,
                plotBounds.bottom,
                tick.gridPaint ?: style.gridPaint,
            )
        }
    }

    private fun plotLabels(canvas: Canvas) {
        // Ys
        for (tick in yTicks) {
            val y = transformer.mapY(tick.position)
            canvas.drawText(
                tick.label,
                viewBounds.left + style.labelSpacingPx,
                y - style.labelSpacingPx,
                tick.labelPaint ?: style.labelPaint,
            )
        }

        // Xs
        for (tick in xTicks) {
            val x = transformer.mapX(tick.position)
            val labelPaint = tick.labelPaint ?: style.labelPaint
            labelPaint.getTextBounds(tick.label, 0, tick.label.length, textBounds)
            // Centers the label on its tick and puts its baseline one text height below the
            // spacing gap; e.g. a 20x10 px label at x=100 with 8 px spacing is drawn from x=90 at
            // plotBounds.bottom + 18.
            canvas.drawText(
                tick.label,
                x - textBounds.width() / 2f,
                plotBounds.bottom + style.labelSpacingPx + textBounds.height(),
                labelPaint,
            )
        }

        // Field labels
        for (label in fieldLabels) {
            style.fieldLabelPaint.getTextBounds(label.text, 0, label.text.length, textBounds)
            // TOP puts the text's baseline just above the mapped line, while BOTTOM puts the whole
            // text just below it.
            val y = when (label.align) {
                FieldLabel.Align.TOP -> transformer.mapY(label.position) - style.labelSpacingPx
                FieldLabel.Align.BOTTOM -> {
                    transformer.mapY(label.position) + style.labelSpacingPx + textBounds.height()
                }
            }
            val x = viewBounds.right - textBounds.width() - style.fieldLabelPaddingPx
            canvas.drawText(
                label.text,
                x,
                y,
                style.fieldLabelPaint,
            )
        }
    }
}
