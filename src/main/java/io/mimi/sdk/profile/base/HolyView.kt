/*
 * Draws a solid colour over its whole area and erases a centred circle from it, leaving a
 * transparent hole. onSizeChanged works out the circle's centre and radius from the padded content
 * area and circleK. onDraw paints the colour and clears the circle, and the setters update the
 * values and redraw.
 */
package io.mimi.sdk.profile.base

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import io.mimi.sdk.profile.R
import kotlin.math.min

class HolyView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : View(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Circle centre and radius; -1 until the first size computation.
     */
    private var cx = -1F
    private var cy = -1F
    private var cr = -1F

    /**
     * Fraction of the smaller content side used as the diameter. It stays -1 when no attributes
     * were given and setCirclePercent is never called, which makes the radius negative.
     */
    private var circleK = -1F

    /**
     * Without attributes this stays -1, which as an ARGB int is opaque white.
     */
    private var bgColor: Int = -1

    private val circlePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    init {
        // A hardware layer gives the view its own buffer, so CLEAR erases pixels in that layer and
        // whatever is behind the view shows through the hole.
        setLayerType(LAYER_TYPE_HARDWARE, null)

        attrs?.let {
            val typedArray = context.obtainStyledAttributes(
                it,
                R.styleable.HolyView,
                defStyleAttr,
                defStyleRes
            )
            // With no circlePercent attribute the default is 100, so the circle spans the full
            // smaller content side.
            setCirclePercent(
                typedArray.getInt(
                    R.styleable.HolyView_circlePercent,
                    100
                )
            )

            bgColor = typedArray.getColor(
                R.styleable.HolyView_bgColor,
                ContextCompat.getColor(context, android.R.color.black)
            )

            typedArray.recycle()
        }
    }

    /**
     * For example, 50 gives a circleK of 0.5. onSizeChanged is called with the current size so the
     * radius updates at once; before layout, width and height are 0, and the real size arrives
     * with the next onSizeChanged.
     */
    fun setCirclePercent(percent: Int) {
        circleK = percent * 0.01f
        onSizeChanged(width, height, width, height)
        invalidate()
        requestLayout()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawColor(bgColor)
        canvas.drawCircle(cx, cy, cr, circlePaint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        val horizontalPadding: Float = (paddingLeft + paddingRight).toFloat()
        val verticalPadding: Float = (paddingTop + paddingBottom).toFloat()

        val effectiveContentWidth: Float = w - horizontalPadding
        val effectiveContentHeight: Float = h - verticalPadding

        cx = paddingLeft + effectiveContentWidth / 2
        cy = paddingTop + effectiveContentHeight / 2

        // Example: a 400 by 300 view with no padding and a circleK of 0.8 gives centre (200, 150)
        // and radius 300 * 0.8 / 2 = 120.
        cr = min(
            effectiveContentWidth,
            effectiveContentHeight
        ) * circleK / 2
    }

    /**
     * Only invalidates, because the circle geometry does not depend on the colour.
     */
    fun setBgColor(color: Int) {
        this.bgColor = color
        invalidate()
    }
}
