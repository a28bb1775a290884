/*
 * Stacks two ear-print drawables and a HolyView inside a custom ViewGroup. The background layer is
 * dimmer and has no progress, while the foreground layer shows progress driven by setProgress.
 * Children are added foreground, then HolyView, then background, so the background view is drawn
 * last and sits on top. On layout, the two drawable views keep the size captured on the first
 * layout pass, while HolyView always fills the current bounds.
 */
package io.mimi.sdk.profile.base.earprint

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.graphics.ColorUtils
import androidx.core.view.children
import io.mimi.sdk.profile.R
import io.mimi.sdk.profile.base.HolyView
import io.mimi.sdk.ux.util.colorForAttribute

class EarPrintArtworkView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0)
    : ViewGroup(context, attrs, defStyleAttr, defStyleRes) {

    private val baseLineColor = colorForAttribute(context, R.attr.mimiSecondaryForegroundColorNormal)

    private val backgroundDrawable = EarPrintArtworkDrawable(progressEnabled = false, fadingEnabled = true).apply {
        // The unfocused alpha fraction is scaled to 0..255 and truncated, so a fraction of 0.5
        // would give 127.
        lineColor = ColorUtils.setAlphaComponent(baseLineColor, (255f * Defaults.backgroundLineUnfocusedAlpha).toInt())
    }
    private val foregroundDrawable = EarPrintArtworkDrawable(progressEnabled = true, fadingEnabled = true).apply {
        // The foreground lines use the focused alpha, and progress is painted in the full base
        // colour from an initial progress of 0.
        lineColor = ColorUtils.setAlphaComponent(baseLineColor, (255f * Defaults.backgroundLineFocusedAlpha).toInt())
        progressColor = baseLineColor
        progress = 0f
    }
    private val backgroundView = ImageView(context, null, defStyleAttr, defStyleRes).apply {
        setImageDrawable(backgroundDrawable)
        setLayerType(View.LAYER_TYPE_HARDWARE, null)
    }

    private val foregroundView = ImageView(context, null, defStyleAttr, defStyleRes).apply {
        setImageDrawable(foregroundDrawable)
        setLayerType(View.LAYER_TYPE_HARDWARE, null)
    }

    private val holyView: HolyView = HolyView(context, attrs, defStyleAttr, defStyleRes)

    /**
     * The order of addView sets the drawing order: the foreground is drawn first and the
     * background last.
     */
    init {
        addView(foregroundView)
        addView(holyView)
        addView(backgroundView)
    }

    /**
     * This flag and initialBounds together record the size from the first onLayout call only.
     */
    private var initialLayoutCall = true
    private val initialBounds = Rect()

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (initialLayoutCall) {
            initialLayoutCall = false
            // The bounds are relative to this view's own origin, so l=10 and r=310 give a width of
            // 300.
            initialBounds.set(0, 0, r - l, b - t)
        }

        // Children are repositioned only when this view's position or size has changed.
        if (changed) {
            children.forEach { view ->
                when (view) {
                    // The drawable views keep the first-layout size, so later size changes do not
                    // resize them.
                    backgroundView, foregroundView -> {
                        view.layout(
                                /* l= */ initialBounds.left,
                                /* t= */ initialBounds.top,
                                /* r= */ initialBounds.right,
                                /* b= */ initialBounds.bottom
                        )
                    }
                    else -> {
                        // HolyView always takes the full current size of this view.
                        view.layout(
                                /* l= */ 0,
                                /* t= */ 0,
                                /* r= */ r - l,
                                /* b= */ b - t
                        )
                    }
                }
            }
        }
    }

    fun setProgress(progress: Float) {
        foregroundDrawable.progress = progress
    }

    fun setCirclePercent(percent: Int) {
        holyView.setCirclePercent(percent)
    }

    fun setMimiEnabled(enabled: Boolean) {
        // Disabling halves only the foreground opacity, and the background and HolyView are
        // unaffected.
        foregroundView.alpha = if (enabled) {
            1f
        } else {
            0.5f
        }

    }

    /**
     * Sets padding at the bottom of the HolyView.
     */
    fun setHolyBottomPadding(bottomPaddingPx: Int) {
        // Left, top and right padding are reset to 0.
        holyView.setPadding(0, 0, 0, bottomPaddingPx)
    }
}
