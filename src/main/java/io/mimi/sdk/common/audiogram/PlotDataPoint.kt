/*
 * Pixel coordinate pair for plotting; x reads first and y reads second.
 */
package io.mimi.sdk.common.audiogram

typealias PlotDataPoint = Pair<Float, Float>

val PlotDataPoint.x: Float get() = first
val PlotDataPoint.y: Float get() = second
