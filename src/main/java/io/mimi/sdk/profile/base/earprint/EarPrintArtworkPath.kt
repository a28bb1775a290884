/*
 * Records a shape as a list of move and cubic-curve entries plus a bounding rectangle. Two shapes
 * built with matching entries can then be blended point by point and replayed into an android
 * Path.
 */
package io.mimi.sdk.profile.base.earprint

import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF

class EarPrintArtworkPath(val bounds: RectF) {
    private val actions = mutableListOf<EarPrintArtworkPathEntry>()

    /**
     * Copies the given entries into this path's own list.
     */
    private constructor(actions: List<EarPrintArtworkPathEntry>, bounds: RectF) :
        this(bounds = bounds) {
            this.actions.addAll(actions)
        }

    fun addCurve(to: PointF, controlPoint1: PointF, controlPoint2: PointF) {
        actions += EarPrintArtworkPathEntry.Curve(to, controlPoint1, controlPoint2)
    }

    fun move(to: PointF) {
        actions += EarPrintArtworkPathEntry.Move(to)
    }

    fun interpolateWith(
        other: EarPrintArtworkPath,
        delta: Float
    ): EarPrintArtworkPath {
        // Entries are paired by index, so both paths need the same count. When a pair has
        // different kinds, this path's entry is kept.
        if (actions.size != other.actions.size) {
            throw IllegalArgumentException(
                "EarPrintArtworkPaths with a different number of actions may not be interpolated"
            )
        }

        val entries =
            actions.zip(other.actions).map { (from, to) -> from.interpolate(to, delta) }
        // The bounds are blended with the same delta as the points.
        val bounds = bounds.interpolate(other.bounds, delta)

        return EarPrintArtworkPath(entries, bounds)
    }

    fun bezierPath(): Path {
        val path = Path()

        for (entry in actions) {
            entry.applyTo(path)
        }

        return path
    }
}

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
 * This is a linear blend. Delta 0 gives a and delta 1 gives b; for example, mix(10, 30, 0.25) =
 * 15. A delta outside 0 to 1 extrapolates.
 */
private fun mix(a: Float, b: Float, delta: Float): Float {
    return a + (b - a) * delta
}
