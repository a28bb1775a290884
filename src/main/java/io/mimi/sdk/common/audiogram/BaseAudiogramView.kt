/*
 * Draws an audiogram as three stacked, full-size ImageView layers: a grid, a left-ear plot and a
 * right-ear plot, each showing its own PlotDrawable. The init block resolves theme fonts and
 * colors into the paints and styles the layers share. On each real size change the view insets a
 * plot rectangle from its edges, builds a PlotBoundsTransformer from that rectangle and the
 * subclass's ticks, and then rebuilds all three plottables with it. Subclasses supply ticks, field
 * labels and the two ear plottables, and can call updateLeftEarPlot or updateRightEarPlot to
 * redraw one ear. The two active flags dim an inactive ear's layer and choose which ear layer is
 * drawn on top.
 */
package io.mimi.sdk.common.audiogram

import android.content.Context
import android.graphics.Paint
import android.graphics.Paint.ANTI_ALIAS_FLAG
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.children
import io.mimi.sdk.common.dpToPx
import io.mimi.sdk.common.getThemeFonts
import io.mimi.sdk.common.spToPx
import io.mimi.sdk.profile.R
import io.mimi.sdk.ux.util.colorForAttribute

abstract class BaseAudiogramView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    defStyleRes: Int
) : ViewGroup(context, attrs, defStyleAttr, defStyleRes) {

    private val mimiFontRegular: Typeface
    private val mimiFontMedium: Typeface

    /**
     * Stays null until the first onSizeChanged with a new size, so earlier update calls cannot
     * place anything on the plot.
     */
    private var transformer: PlotBoundsTransformer? = null
    /**
     * Both ear styles hold this same Paint object, so a change to it affects the labels of both
     * ears.
     */
    private val earLabelPaint: Paint
    protected val leftEarStyle: EarPlotStyle
    protected val rightEarStyle: EarPlotStyle
    private val gridStyle: GridPlotter.Style
    protected val highlightedGridPaint: Paint
    protected val highlightedLabelPaint: Paint

    private val viewBounds: RectF
    /**
     * Inset from viewBounds by the Defaults padding values and passed to the transformer, so
     * plotted data stays inside this rectangle.
     */
    private val plotBounds: RectF

    private val gridDrawable: PlotDrawable
    private val rightEarDrawable: PlotDrawable
    private val leftEarDrawable: PlotDrawable

    private val gridImageView: ImageView
    private val leftEarImageView: ImageView
    private val rightEarImageView: ImageView

    /**
     * Every assignment, even of the current value, reapplies the alpha and stacking of both ear
     * layers.
     */
    var leftEarActive: Boolean = true
        set(value) {
            field = value
            updateActiveEarPlotOrder()
        }

    var rightEarActive: Boolean = true
        set(value) {
            field = value
            updateActiveEarPlotOrder()
        }

    init {
        // The fonts come back in the order the attributes are listed: index 0 is regular and index
        // 1 is medium.
        val themeFonts = context.getThemeFonts(intArrayOf(R.attr.mimiFontRegular, R.attr.mimiFontMedium))
        mimiFontRegular = themeFonts[0]
        mimiFontMedium = themeFonts[1]

        earLabelPaint = Paint(ANTI_ALIAS_FLAG).apply {
            color = colorForAttribute(context, R.attr.mimiForegroundColorNormal)
            textSize = context.spToPx(Defaults.earLabelSizeSp)
            typeface = mimiFontMedium
        }

        // The two ear styles differ only in line color; the label paint and both radii are the
        // same.
        leftEarStyle = EarPlotStyle(
            linePaint = Paint(ANTI_ALIAS_FLAG).apply {
                color = colorForAttribute(context, R.attr.earLeftColor)
                strokeWidth = context.dpToPx(Defaults.lineStrokeWidthDp)
            },
            labelPaint = earLabelPaint,
            pointRadiusPx = context.dpToPx(Defaults.pointRadiusDp),
            labelPointRadiusPx = context.dpToPx(Defaults.earLabelPointRadiusDp)
        )

        rightEarStyle = EarPlotStyle(
            linePaint = Paint(ANTI_ALIAS_FLAG).apply {
                color = colorForAttribute(context, R.attr.earRightColor)
                strokeWidth = context.dpToPx(Defaults.lineStrokeWidthDp)
            },
            labelPaint = earLabelPaint,
            pointRadiusPx = context.dpToPx(Defaults.pointRadiusDp),
            labelPointRadiusPx = context.dpToPx(Defaults.earLabelPointRadiusDp)
        )

        val gridPaint = Paint(ANTI_ALIAS_FLAG).apply {
            color = colorForAttribute(context, R.attr.mimiPrimaryBackgroundColor)
            strokeWidth = context.dpToPx(Defaults.gridStrokeWidthDp)
        }
        val gridLabelPaint = Paint(ANTI_ALIAS_FLAG).apply {
            color = colorForAttribute(context, R.attr.mimiSecondaryTextColorNormal)
            textSize = context.spToPx(Defaults.gridLabelSizeSp)
            typeface = mimiFontRegular
        }
        val fieldLabelPaint = Paint(ANTI_ALIAS_FLAG).apply {
            color = colorForAttribute(context, R.attr.mimiPrimaryTextColorNormal)
            textSize = context.spToPx(Defaults.gridLabelSizeSp)
            typeface = mimiFontRegular
        }

        gridStyle = GridPlotter.Style(
            gridPaint = gridPaint,
            labelPaint = gridLabelPaint,
            fieldLabelPaint = fieldLabelPaint,
            fieldLabelPaddingPx = context.dpToPx(Defaults.gridFieldLabelPaddingDp),
            labelSpacingPx = context.spToPx(Defaults.labelSpacingSp),
        )

        highlightedGridPaint = Paint(ANTI_ALIAS_FLAG).apply {
            color = colorForAttribute(context, R.attr.mimiPrimaryBackgroundColor)
            strokeWidth = context.dpToPx(Defaults.gridHighlightStrokeWidthDp)
        }

        highlightedLabelPaint = Paint(ANTI_ALIAS_FLAG).apply {
            color = colorForAttribute(context, R.attr.mimiSecondaryTextColorNormal)
            textSize = context.spToPx(Defaults.gridLabelSizeSp)
            typeface = mimiFontMedium
        }

        viewBounds = RectF()
        plotBounds = RectF()

        gridDrawable = PlotDrawable()
        leftEarDrawable = PlotDrawable()
        rightEarDrawable = PlotDrawable()

        // Each layer gets a hardware layer, so the alpha changes in updateActiveEarPlotOrder can
        // be applied to the cached layer without redrawing its content.
        gridImageView = ImageView(context).apply {
            setImageDrawable(gridDrawable)
            setLayerType(LAYER_TYPE_HARDWARE, null)
        }
        leftEarImageView = ImageView(context).apply {
            setImageDrawable(leftEarDrawable)
            setLayerType(LAYER_TYPE_HARDWARE, null)
        }
        rightEarImageView = ImageView(context).apply {
            setImageDrawable(rightEarDrawable)
            setLayerType(LAYER_TYPE_HARDWARE, null)
        }

        // The order of addition sets the starting stack: grid at the bottom and right ear on top,
        // until either active flag is assigned.
        addView(gridImageView)
        addView(leftEarImageView)
        addView(rightEarImageView)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Skips rebuilding the transformer and all three plottables when the size is unchanged.
        if (w != oldw || h != oldh) {
            viewBounds.set(0F, 0F, w.toFloat(), h.toFloat())
            // Example at density 1 on a 400 by 300 px view: the plot rectangle is left 45, top 30,
            // right 370, bottom 270.
            plotBounds.set(
                viewBounds.left + context.dpToPx(Defaults.plotPaddingLeftDp),
                viewBounds.top + context.dpToPx(Defaults.plotPaddingTopDp),
                viewBounds.right - context.dpToPx(Defaults.plotPaddingRightDp),
                viewBounds.bottom - context.dpToPx(Defaults.plotPaddingBottomDp),
            )

            // Rebuilt after plotBounds so that data maps into the new rectangle; the subclass's
            // ticks are read again on every resize.
            transformer = PlotBoundsTransformer.of(plotBounds, getXTicks(), getYTicks())

            // All three layers are rebuilt because each plottable holds the old transformer.
            updateGrid()
            updateRightEarPlot()
            updateLeftEarPlot()
        }
    }

    // Every layer covers the whole view.
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Each child gets the same local rectangle, from 0,0 to the view's width and height.
        if (changed) {
            children.forEach {
                it.layout(0, 0, right - left, bottom - top)
            }
        }
    }

    private fun updateGrid() {
        // With no transformer yet, the grid drawable keeps whatever plottable it already had.
        transformer?.let {
            gridDrawable.plottable = GridPlotter(
                transformer = it,
                viewBounds = viewBounds,
                plotBounds = plotBounds,
                xTicks = getXTicks(),
                yTicks = getYTicks(),
                fieldLabels = getFieldLabels(),
                style = gridStyle
            )
        }
    }

    protected fun updateLeftEarPlot() {
        // A null transformer sets the plottable to null, which clears this layer's plottable.
        leftEarDrawable.plottable = transformer?.let { createLeftEarPlottable(it) }
    }

    protected fun updateRightEarPlot() {
        rightEarDrawable.plottable = transformer?.let { createRightEarPlottable(it) }
    }

    /**
     * After either flag is set, the left ear's layer sits above the right one, unless only the
     * right ear is active.
     */
    private fun updateActiveEarPlotOrder() {
        // An inactive ear's layer is drawn at 20% opacity, so it stays visible behind the active
        // one.
        leftEarImageView.alpha = if (leftEarActive) 1.0F else 0.2F
        rightEarImageView.alpha = if (!rightEarActive) 0.2F else 1.0F

        (if (rightEarActive && !leftEarActive) rightEarImageView else leftEarImageView).bringToFront()
    }

    /**
     * These ticks are read on every resize and again for the grid, so they must not change between
     * the two calls.
     */
    protected abstract fun getXTicks(): List<Tick>

    protected abstract fun getYTicks(): List<Tick>

    protected abstract fun getFieldLabels(): List<FieldLabel>

    /**
     * Called with the current transformer on each resize and each time updateLeftEarPlot runs
     * after the first sizing.
     */
    protected abstract fun createLeftEarPlottable(transformer: PlotBoundsTransformer): Plottable

    protected abstract fun createRightEarPlottable(transformer: PlotBoundsTransformer): Plottable
}
