/*
 * A toggle button that shows a tick when checked and a cross when unchecked. When inflated with
 * attributes, it takes its checked and unchecked text colors from two theme attributes.
 */
package io.mimi.sdk.profile.personalization

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.ToggleButton
import io.mimi.sdk.profile.R

class TweakedToggleButton : ToggleButton {

    @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        attrs?.run {
            setTextColorForLollipop(this)
        }
    }

    override fun setChecked(checked: Boolean) {
        super.setChecked(checked)

        // The icon is reset on every setChecked call, so it follows programmatic changes as well
        // as taps.
        setCompoundDrawablesWithIntrinsicBounds(if (checked) R.drawable.ic_btn_tick else R.drawable.ic_btn_cross, 0, 0, 0)
    }

    // Builds the checked/unchecked text colors from the theme attributes, if any are set.
    @Suppress("DEPRECATION")
    private fun setTextColorForLollipop(attrs: AttributeSet) {
        val onColorAttr = R.attr.mimiForegroundColorNormal
        val offColorAttr = R.attr.mimiTertiaryTintColorNormal

        // Each attribute is read with a default of 0, and 0 is treated below as not set; the typed
        // arrays are recycled straight after reading.
        val onColorArr = context.obtainStyledAttributes(attrs, intArrayOf(onColorAttr))
        val onColor = onColorArr.getColor(0, 0)
        onColorArr.recycle()
        val offColorArr = context.obtainStyledAttributes(attrs, intArrayOf(offColorAttr))
        val offColor = offColorArr.getColor(0, 0)
        offColorArr.recycle()

        val states = mutableListOf<IntArray>()
        val colors = mutableListOf<Int>()

        // A state is added only for a color that was set. If neither is set, the existing text
        // color is left as it is.
        if (onColor != 0) {
            states += intArrayOf(android.R.attr.state_checked)
            colors += onColor
        }
        if (offColor != 0) {
            states += intArrayOf(-android.R.attr.state_checked)
            colors += offColor
        }

        if (states.isNotEmpty()) setTextColor(ColorStateList(states.toTypedArray(), colors.toIntArray()))
    }
}
