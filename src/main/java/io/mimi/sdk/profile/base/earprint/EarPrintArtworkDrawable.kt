/*
 * Draws a stack of wavy stroked lines that fill the drawable's bounds. The lines can fade to
 * transparent toward the lower right, and a partly traced copy can be drawn over them to show
 * progress. When the bounds change, the line paths are regenerated by the renderer, the progress
 * paths are cut again from them, and the fading shader is stretched to the new bounds. Draw then
 * only strokes these cached paths. Setting progress cuts the overlay again, while setting
 * lineColor rebuilds the gradient, because a gradient's colors are fixed when it is created.
 */
package io.mimi.sdk.profile.base.earprint

import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.os.Build
import io.mimi.sdk.ux.util.px

class EarPrintArtworkDrawable(
    private val progressEnabled: Boolean = false,
    private val fadingEnabled: Boolean = true
) : Drawable() {

    private val boundsF = RectF()

    private var linePaths: List<Path> = emptyList()

    private var progressPaths: List<Path> = emptyList()

    /**
     * At 1 or above, the overlay shows the full lines. The work is skipped when the value has not
     * changed.
     */
    var progress: Float = 1.0f
        set(value) {
            if (field != value) {
                field = value
                updateProgressLinePaths()
                invalidateSelf()
            }
        }

    var lineColor: Int = Defaults.lineColor
        set(value) {
            field = value
            linePaint.color = value
            // A LinearGradient cannot change its colors, so a new one is built for each color, and
            // createFadingGradient fits it to the current bounds.
            linePaint.shader = createFadingGradient(value)
            invalidateSelf()
        }

    var progressColor: Int = Defaults.lineColor
        set(value) {
            field = value
            progressLinePaint.color = value
            invalidateSelf()
        }

    private val linePaint: Paint =
        Paint().apply {
            reset()
            flags = Paint.ANTI_ALIAS_FLAG
            strokeWidth = Defaults.lineWidthDp.px
            style = Paint.Style.STROKE
            color = lineColor
            shader = createFadingGradient(lineColor)
        }

    private val progressLinePaint: Paint =
        Paint().apply {
            reset()
            flags = Paint.ANTI_ALIAS_FLAG
            strokeWidth = Defaults.lineWidthDp.px
            style = Paint.Style.STROKE
            color = progressColor
        }

    private var mAlpha: Int = 0xFF

    private val pathMeasure = PathMeasure()

    override fun draw(canvas: Canvas) {
        val bounds = bounds
        if (bounds.isEmpty) {
            return
        }


        for (path in linePaths) {
            canvas.drawPath(path, linePaint)
        }
        // The overlay is stroked after the base lines, so it lies on top of them.
        if (progressEnabled) {
            for (path in progressPaths) {
                canvas.drawPath(path, progressLinePaint)
            }
        }
    }

    override fun setAlpha(alpha: Int) {
        mAlpha = alpha
        linePaint.alpha = alpha
        progressLinePaint.alpha = alpha
        invalidateSelf()
    }

    override fun getAlpha(): Int {
        return mAlpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        linePaint.colorFilter = colorFilter
        progressLinePaint.colorFilter = colorFilter
        invalidateSelf()
    }

    override fun getOpacity(): Int {
        return PixelFormat.UNKNOWN
    }

    override fun setTintList(tint: ColorStateList?) {
        // A null tint falls back to the default line color. Only the list's default color is used,
        // so colors that depend on state are ignored.
        lineColor = tint?.defaultColor ?: Defaults.lineColor
    }

    override fun onBoundsChange(bounds: Rect) {
        boundsF.set(bounds)
        // The line paths must be rebuilt before the progress paths, because those are cut from
        // them.
        generateLinePaths()
        updateProgressLinePaths()

        // With fading off, the shader is null and is skipped.
        applyBoundsToFadingGradient(linePaint.shader)

        invalidateSelf()
    }

    private fun generateLinePaths() {
        val numberOfLines = calculateNumberOfLineLayersRequired(boundsF)
        // The per-line bounds returned by the renderer are discarded.
        val (allPaths, _) =
            EarPrintArtworkPathRenderer.renderPaths(
                boundsF,
                numberOfLines,
                Defaults.lineSpacingDp.px,
                bounds.height() * Defaults.minimumLineHeightRatio,
                bounds.height() * Defaults.maximumLineHeightRatio
            )
        linePaths = allPaths
    }

    private val gradientMatrix = Matrix()

    private fun updateProgressLinePaths() {
        // At full progress, or with progress off, the overlay reuses the base line list and cuts
        // no segments.
        if (progress >= 1f || !progressEnabled) {
            progressPaths = linePaths
            return
        }

        // All segments go into one Path. Because getSegment is called with startWithMoveTo set to
        // true, each segment starts with a move, so segments from different lines stay
        // unconnected.
        val progressPath = Path()

        // Consecutive lines are traced in opposite directions
        linePaths.forEachIndexed { index, sourcePath ->
            val isDirectionForward = index % 2 == 0

            // For example, with progress 0.25 and a path length of 400, even-indexed lines keep 0
            // to 100 and odd-indexed lines keep 300 to 400.
            pathMeasure.setPath(sourcePath, false)
            val pathLength = pathMeasure.length
            if (isDirectionForward) {
                pathMeasure.getSegment(0f, pathLength * progress, progressPath, true)
            } else {
                pathMeasure.getSegment((1 - progress) * pathLength, pathLength, progressPath, true)
            }
        }

        // On API 19 and lower, a path filled by getSegment may not show on a hardware-accelerated
        // canvas. Appending a zero-length line makes it draw.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            progressPath.rLineTo(0F, 0F)
        }

        progressPaths = listOf(progressPath)
    }

    private fun calculateNumberOfLineLayersRequired(rect: RectF): Int {
        val lineHeightDelta = rect.height() * Defaults.minimumLineHeightRatio
        // The value is truncated, so a partial row is dropped. For example, a height of 200 and a
        // spacing of 10 give (200 - 60) / 10 = 14 lines.
        return ((rect.height() - lineHeightDelta) / Defaults.lineSpacingDp.px).toInt()
    }

    private fun applyBoundsToFadingGradient(gradient: Shader?) {
        // During construction, createFadingGradient runs while boundsF is still empty. This check
        // returns before gradientMatrix, which is initialized further down, is touched.
        // onBoundsChange fits the shader later.
        if (!fadingEnabled || boundsF.isEmpty) return

        gradient?.let {
            // The gradient is defined in a 0 to 1 unit square, so mapping that square onto boundsF
            // stretches it. For bounds 0, 0, 400, 200, it runs from (120, 60) to (372, 180).
            gradientMatrix.setRectToRect(NORM_RECT, boundsF, Matrix.ScaleToFit.FILL)
            it.setLocalMatrix(gradientMatrix)
        }
    }

    private fun createFadingGradient(lineColor: Int): LinearGradient? {
        // With fading off, no shader is set, and the lines use the plain paint color.
        if (!fadingEnabled) return null

        // The color runs from lineColor to transparent along the diagonal. CLAMP keeps full color
        // before the start point and full transparency past the end point.
        val gradient =
            LinearGradient(
                0.30f,
                0.30f,
                0.93f,
                0.90f,
                lineColor,
                Color.TRANSPARENT,
                Shader.TileMode.CLAMP
            )

        applyBoundsToFadingGradient(gradient)

        return gradient
    }

    companion object {
        private val NORM_RECT = RectF(0F, 0F, 1F, 1F)
    }
}
