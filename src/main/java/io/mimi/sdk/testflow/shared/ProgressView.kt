/*
 * Shows a bar whose width is a percentage of its container and animates it toward each new value
 * over 150 ms. The layout is inflated into this FrameLayout once. Each setProgress call starts a
 * ValueAnimator that rewrites the bar's percent-width constraint on every frame and stores the
 * animated fraction in currVal.
 */
package io.mimi.sdk.testflow.shared

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import io.mimi.sdk.testflow.R

internal open class ProgressView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    private var currVal: Float = 0.0f

    init {
        inflate(context, R.layout.view_progress, this)
    }

    fun setProgress(value: Float) {
        // A value equal to the last animated fraction starts no animation.
        if (value == currVal) {
            return
        }

        val listener = ValueAnimator.AnimatorUpdateListener { animation ->
            currVal = animation.animatedValue as Float

            // The constraints are cloned from the container, changed and applied back on each
            // frame.
            val constraintSet = ConstraintSet()
            constraintSet.clone(findViewById<ConstraintLayout>(R.id.progressViewContainer))
            constraintSet.constrainPercentWidth(R.id.progressViewBar, currVal)
            constraintSet.applyTo(findViewById<ConstraintLayout>(R.id.progressViewContainer))
        }

        // The animation starts from the latest animated fraction rather than from zero.
        ValueAnimator.ofFloat(currVal, value).apply {
            duration = ANIM_DURATION
            addUpdateListener(listener)
            start()
        }
    }
}

private const val ANIM_DURATION = 150L
