@file:JvmName("EarPrintArtworkPathKt")

package io.mimi.sdk.profile.base.earprint

import android.graphics.PointF
import android.graphics.RectF

/**
 * Each edge is blended on its own, so the result can change both size and position.
 */
internal fun RectF.interpolate(other: RectF, delta: Float): RectF {
    return RectF(
        mix(left, other.left, delta),
        mix(top, other.top, delta),
        mix(right, other.right, delta),
        mix(bottom, other.bottom, delta)
    )
}

internal fun PointF.interpolate(other: PointF, delta: Float): PointF {
    return PointF(
        mix(x, other.x, delta),
        mix(y, other.y, delta)
    )
}

/**
 * Linear blend that is not clamped. For example, mix(10, 20, 0.5) = 15 and mix(10, 20, 1.5) = 25.
 */
private fun mix(a: Float, b: Float, delta: Float): Float {
    return a + (b - a) * delta
}
