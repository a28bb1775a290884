package io.mimi.sdk.common.audiogram

import android.graphics.RectF
import io.mimi.sdk.core.model.tests.MimiTestResults
import kotlin.math.log2

/**
 * Map data values to concrete pixel coordinates
 */
class PlotBoundsTransformer private constructor(private val xAxis: Axis, private val yAxis: Axis) {

    companion object {
        /**
         * Use [xTicks] and [yTicks] as a means of constructing values ranges for all axis
         */
        internal fun of(plotBounds: RectF, xTicks: List<Tick>, yTicks: List<Tick>): PlotBoundsTransformer {
            // The x axis uses a log2 scale, so each doubling of frequency gets equal width. The y
            // axis passes inverted bounds, so ascending values are drawn upwards from the bottom
            // edge.
            val xAxis = LogScaleAxis.of(xTicks, plotBounds.left, plotBounds.right, false)
            val yAxis = Axis.of(yTicks, plotBounds.top, plotBounds.bottom, true)
            return PlotBoundsTransformer(xAxis, yAxis)
        }
    }

    internal fun mapDataPoint(point: MimiTestResults.PTTDataPoint) = mapX(point.frequency) to mapY(point.threshold)
    internal fun mapDataPoint(point: MimiTestResults.MTDataPoint) = mapX(point.frequency) to mapY(point.level)

    /**
     * Assuming plot bounds have been already set for this instance, it maps [x], which is considered
     * a value, to a concrete x coordinate in pixels
     */
    internal fun mapX(x: Number) = xAxis.map(x)

    /**
     * Assuming plot bounds have been already set for this instance, it maps [y], which is considered
     * a value, to a concrete y coordinate in pixels
     */
    internal fun mapY(y: Number) = yAxis.map(y)

    private open class Axis(
        minValue: Float,
        maxValue: Float,
        val invertedValues: Boolean,
        val boundsStart: Float,
        val boundsEnd: Float,
        val invertedBounds: Boolean
    ) {

        companion object {
            fun of(ticks: List<Tick>, boundsStart: Float, boundsEnd: Float, invertedAxis: Boolean): Axis {
                // Ticks must not be empty, because first() throws on an empty list. If the first
                // and last tick are equal, scale divides by zero.
                val min = ticks.first().position
                val max = ticks.last().position
                // Direction comes only from the first and last tick. Ticks in between are not
                // checked.
                val invertedValues = min > max
                val minValueOrEndTick = if (invertedValues) max else min
                val maxValueOrStartTick = if (invertedValues) min else max

                return Axis(minValueOrEndTick, maxValueOrStartTick, invertedValues, boundsStart, boundsEnd, invertedAxis)
            }
        }

        // This is computed during construction through the open project(). That works for
        // LogScaleAxis only because its override reads no subclass state.
        private val minValueProjected = project(minValue)

        /**
         * Scale represents distance in pixels between two values in this axis
         */
        private val scale = (boundsEnd - boundsStart) / (project(maxValue) - project(minValue))

        /**
         * Assuming plot bounds have been already set for this instance, it maps [value] to a concrete
         * coordinate in pixels on this axis
         */
        fun map(value: Float): Float {
            val scaledPixels = (project(value) - minValueProjected) * scale

            // XOR invertedValues and invertedBounds to cancel each other out in the event they're both true
            // e.g the case where we have an inverted y axis that is mapped onto an inverted region of the canvas.
            return if (invertedValues xor invertedBounds) {
                // When exactly one of the two flags is set, offsets are measured back from
                // boundsEnd.
                boundsEnd - scaledPixels
            } else {
                boundsStart + scaledPixels
            }
        }

        open fun project(value: Float) = value

        fun map(value: Number): Float = map(value.toFloat())
    }

    private class LogScaleAxis(
        minValue: Float,
        maxValue: Float,
        invertedValues: Boolean,
        boundsStart: Float,
        boundsEnd: Float,
        invertedAxis: Boolean
    ) : Axis(minValue, maxValue, invertedValues, boundsStart, boundsEnd, invertedAxis) {
        /**
         * Non-positive values project to 0, the same as value 1, which avoids log2 returning NaN
         * or -Infinity.
         */
        override fun project(value: Float) = if (value <= 0) 0f else log2(value)

        companion object {
            fun of(ticks: List<Tick>, boundsStart: Float, boundsEnd: Float, invertedAxis: Boolean): Axis {
                val min = ticks.first().position
                val max = ticks.last().position
                val invertedValues = min > max
                val minValueOrEndTick = if (invertedValues) max else min
                val maxValueOrStartTick = if (invertedValues) min else max

                return LogScaleAxis(
                    minValueOrEndTick,
                    maxValueOrStartTick,
                    invertedValues,
                    boundsStart,
                    boundsEnd,
                    invertedAxis
                )
            }

        }
    }
}
