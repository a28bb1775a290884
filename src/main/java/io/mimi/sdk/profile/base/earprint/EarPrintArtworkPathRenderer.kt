/*
 * Generates the ear print lines as a vertical stack of cubic Bézier curves. For each line, it
 * builds a top shape and a bottom shape at that line's offset and blends them. The blend factor
 * rises from 0 on the first line to 1 on the last, so the lines morph gradually from one outline
 * into the other. It returns the android Paths together with each blended bounding rectangle, in
 * the same order.
 */
package io.mimi.sdk.profile.base.earprint

import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF

object EarPrintArtworkPathRenderer {

    /**
     * Only the rect's width is read. Every line starts at x 0, the first line sits at y 0, and
     * each following line is lineSpacing lower. A count of 0 or less returns two empty lists.
     */
    fun renderPaths(
        rect: RectF,
        count: Int,
        lineSpacing: Float,
        minimumHeight: Float,
        maximumHeight: Float
    ): Pair<List<Path>, List<RectF>> {
        val allPaths = mutableListOf<Path>()
        val bounds = mutableListOf<RectF>()
        var delta = 0f

        val scalingFactor = rect.width()

        var yOffset = 0f
        // Each line blends from the top shape towards the bottom shape
        for (i in 0 until count) {
            // For example, a minimum of 60, a maximum of 100 and a delta of 0.5 give 80. Equal
            // limits give every line the same height.
            val lineHeight = (maximumHeight - minimumHeight) * delta + minimumHeight
            val topPath = makeTopPath(0f, yOffset, scalingFactor, lineHeight)
            val bottomPath = makeBottomPath(0f, yOffset, scalingFactor, lineHeight)
            // Both shapes hold one move followed by five curves in the same order, which
            // interpolateWith requires. Any change to either shape must keep the two matching.
            val combinedPath = topPath.interpolateWith(bottomPath, delta)

            allPaths += combinedPath.bezierPath()
            bounds += combinedPath.bounds

            yOffset += lineSpacing
            // For example, a count of 5 gives deltas of 0, 0.25, 0.5, 0.75 and 1. With a count of
            // 1 the step is 1 / 0, but only the first line, at delta 0, is built.
            delta += 1f / (count - 1).toFloat()
        }

        return Pair(allPaths, bounds)
    }

    /**
     * Coordinates are fractions of the width and height, shifted by x and y. The recorded bounds
     * cover only 80% of the height.
     */
    private fun makeTopPath(x: Float, y: Float, width: Float, height: Float) =
        EarPrintArtworkPath(bounds = RectF(x, y, x + width, y + height * .8f)).apply {
            move(PointF(width * 0.00000f + x, height * 0.00000f + y))
            addCurve(
                to = PointF(width * 0.21856f + x, height * 0.56842f + y),
                controlPoint1 = PointF(width * 0.05856f + x, height * 0.29054f + y),
                controlPoint2 = PointF(width * 0.13142f + x, height * 0.48002f + y)
            )
            addCurve(
                to = PointF(width * 0.53588f + x, height * 0.44976f + y),
                controlPoint1 = PointF(width * 0.34928f + x, height * 0.70103f + y),
                controlPoint2 = PointF(width * 0.44363f + x, height * 0.47192f + y)
            )
            addCurve(
                to = PointF(width * 0.73481f + x, height * 0.77698f + y),
                controlPoint1 = PointF(width * 0.62813f + x, height * 0.42759f + y),
                controlPoint2 = PointF(width * 0.67012f + x, height * 0.49077f + y)
            )
            addCurve(
                to = PointF(width * 0.92902f + x, height * 0.84783f + y),
                controlPoint1 = PointF(width * 0.79949f + x, height * 1.06318f + y),
                controlPoint2 = PointF(width * 0.87056f + x, height * 1.05967f + y)
            )
            addCurve(
                to = PointF(width * 1.00000f + x, height * 0.57760f + y),
                controlPoint1 = PointF(width * 0.96799f + x, height * 0.70660f + y),
                controlPoint2 = PointF(width * 0.98989f + x, height * 0.61652f + y)
            )
        }

    /**
     * This uses the same layout as the top shape, but its bounds cover the full height.
     */
    private fun makeBottomPath(x: Float, y: Float, width: Float, height: Float) =
        EarPrintArtworkPath(bounds = RectF(x, y, x + width, y + height)).apply {
            move(PointF(width * 0.00000f + x, height * 0.29679f + y))
            addCurve(
                to = PointF(width * 0.13366f + x, height * 0.00000f + y),
                controlPoint1 = PointF(width * 0.03167f + x, height * 0.09893f + y),
                controlPoint2 = PointF(width * 0.07622f + x, height * 0.00000f + y)
            )
            addCurve(
                to = PointF(width * 0.43300f + x, height * 0.99537f + y),
                controlPoint1 = PointF(width * 0.28816f + x, height * 0.00061f + y),
                controlPoint2 = PointF(width * 0.27893f + x, height * 1.00000f + y)
            )
            addCurve(
                to = PointF(width * 0.67398f + x, height * 0.34501f + y),
                controlPoint1 = PointF(width * 0.55770f + x, height * 0.99743f + y),
                controlPoint2 = PointF(width * 0.53617f + x, height * 0.34501f + y)
            )
            addCurve(
                to = PointF(width * 0.86601f + x, height * 0.82882f + y),
                controlPoint1 = PointF(width * 0.79641f + x, height * 0.34506f + y),
                controlPoint2 = PointF(width * 0.75053f + x, height * 0.82882f + y)
            )
            addCurve(
                to = PointF(width * 1.00000f + x, height * 0.56481f + y),
                controlPoint1 = PointF(width * 0.94872f + x, height * 0.82413f + y),
                controlPoint2 = PointF(width * 0.96480f + x, height * 0.56594f + y)
            )
        }

}
