/*
 * Custom two-state ear button that shows an ear label and a hearing loss text and restyles itself
 * when checked. The settable properties isChecked, earType and hearingLoss each store their value
 * and call updateViews. updateViews rewrites both texts and applies either the filled, ear-colored
 * style or the bordered, tertiary-tinted style. The on-state background color follows the ear
 * type, while the off-state colors and both foreground tints are fixed at construction.
 */
package io.mimi.sdk.hearingtest.personalized

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import io.mimi.sdk.core.model.tests.MimiTestResults.EarType
import io.mimi.sdk.profile.R
import io.mimi.sdk.ux.util.colorForAttribute

class EarSwitchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    internal var isChecked: Boolean = false
        set(value) {
            field = value
            updateViews()
        }

    private val btnContainer: ViewGroup
    private val earTypeTv: TextView
    private val hearingLossTv: TextView
    private val circleIv: ImageView

    private val backgroundOff: Int
    private val backgroundOn: Int

    private val foregroundTintListOn: ColorStateList
    private val foregroundTintListOff: ColorStateList
    private val backgroundTintListOff: ColorStateList
    private var backgroundTintListOn: ColorStateList

    internal var earType: EarType = EarType.LEFT
        set(value) {
            // The on color is computed before the field is stored, and getEarTypeColorList throws
            // for BOTH, so assigning BOTH fails and leaves earType unchanged.
            backgroundTintListOn = getEarTypeColorList(value)
            field = value
            updateViews()
        }

    /**
     * Holds the platform unknown-name string until a value is set.
     */
    internal var hearingLoss: String = context.getString(android.R.string.unknownName)
        set(value) {
            field = value
            updateViews()
        }

    init {
        inflate(context, R.layout.view_ear_switch, this)

        btnContainer = findViewById(R.id.btnContainer)
        earTypeTv = findViewById(R.id.earTypeTv)
        hearingLossTv = findViewById(R.id.hearingLossTv)
        circleIv = findViewById(R.id.circleIv)

        backgroundOff = R.drawable.bg_btn_border
        backgroundOn = R.drawable.bg_btn_fill

        foregroundTintListOn = ColorStateList.valueOf(colorForAttribute(context, R.attr.mimiForegroundColorNormal))
        foregroundTintListOff = ColorStateList.valueOf(colorForAttribute(context, R.attr.mimiTertiaryTintColorNormal))
        backgroundTintListOff = ColorStateList.valueOf(colorForAttribute(context, R.attr.mimiTertiaryTintColorNormal))

        // Matches the LEFT default of earType, because that property's initializer does not run
        // its setter.
        backgroundTintListOn = getEarTypeColorList(EarType.LEFT)

        // Runs once every view and color is assigned, since the property initializers above bypass
        // their setters.
        updateViews()
    }

    private fun updateViews() {
        earTypeTv.text = getEarTypeLabel(earType)
        hearingLossTv.text = hearingLoss

        // For example, isChecked true with earType RIGHT gives the filled drawable tinted with
        // earRightColor.
        if (isChecked) {
            updateSwitchStyle(backgroundOn, backgroundTintListOn, foregroundTintListOn)
        } else {
            updateSwitchStyle(backgroundOff, backgroundTintListOff, foregroundTintListOff)
        }
    }

    /**
     * Applies one foreground tint to both texts and the circle icon so they change color together.
     */
    private fun updateSwitchStyle(backgroundDrawable: Int, backgroundTintList: ColorStateList, foregroundTintList: ColorStateList) {
        btnContainer.setBackgroundResource(backgroundDrawable)
        btnContainer.backgroundTintList = backgroundTintList
        earTypeTv.setTextColor(foregroundTintList)
        hearingLossTv.setTextColor(foregroundTintList)
        circleIv.imageTintList = foregroundTintList
    }

    private fun getEarTypeLabel(earType: EarType): String {
        return when (earType) {
            EarType.LEFT -> context.getString(R.string.result_details_ear_left_label)
            EarType.RIGHT -> context.getString(R.string.result_details_ear_right_label)
            EarType.BOTH -> throw UnsupportedOperationException("EarType.BOTH is not supported yet")
        }
    }

    private fun getEarTypeColorList(earType: EarType): ColorStateList {
        return when (earType) {
            EarType.LEFT -> ColorStateList.valueOf(colorForAttribute(context, R.attr.earLeftColor))
            EarType.RIGHT -> ColorStateList.valueOf(colorForAttribute(context, R.attr.earRightColor))
            EarType.BOTH -> throw UnsupportedOperationException("EarType.BOTH is not supported yet")
        }
    }
}
