/*
 * One drawing step of an EarPrintArtworkPath, either a move or a cubic curve. Each step can replay
 * itself into an android Path and blend with a partner step of the same kind.
 */
package io.mimi.sdk.profile.base.earprint

import android.graphics.Path
import android.graphics.PointF

internal sealed class EarPrintArtworkPathEntry {
    class Move(val to: PointF) : EarPrintArtworkPathEntry() {
        override fun interpolate(
            other: EarPrintArtworkPathEntry,
            delta: Float
        ): EarPrintArtworkPathEntry {
            // Blending with an entry of a different kind returns this move unchanged.
            if (other !is EarPrintArtworkPathEntry.Move) return this
            return EarPrintArtworkPathEntry.Move(
                to.interpolate(
                    other.to,
                    delta
                )
            )
        }

        override fun applyTo(path: Path) {
            path.moveTo(to.x, to.y)
        }
    }

    class Curve(
        val to: PointF,
        val controlPoint1: PointF,
        val controlPoint2: PointF
    ) : EarPrintArtworkPathEntry() {
        override fun interpolate(
            other: EarPrintArtworkPathEntry,
            delta: Float
        ): EarPrintArtworkPathEntry {
            // A partner that is not a curve leaves this curve as it is. Otherwise, the end point
            // and both control points are blended with the same delta.
            if (other !is EarPrintArtworkPathEntry.Curve) return this

            return EarPrintArtworkPathEntry.Curve(
                to.interpolate(other.to, delta),
                controlPoint1.interpolate(other.controlPoint1, delta),
                controlPoint2.interpolate(other.controlPoint2, delta)
            )
        }

        /**
         * cubicTo takes the two control points before the end point, and the curve starts from the
         * path's current position.
         */
        override fun applyTo(path: Path) {
            path.cubicTo(
                controlPoint1.x,
                controlPoint1.y,
                controlPoint2.x,
                controlPoint2.y,
                to.x,
                to.y
            )
        }
    }

    abstract fun applyTo(path: Path)

    abstract fun interpolate(
        other: EarPrintArtworkPathEntry,
        delta: Float
    ): EarPrintArtworkPathEntry
}
