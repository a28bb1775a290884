/*
 * Helpers for the personalization controls: binding a toggle and seek bar to a ProcessingViewModel
 * in both directions, building the failure snackbar, and showing the disclaimer bottom sheet.
 */
package io.mimi.sdk.profile.personalization

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.SeekBar
import android.widget.TextView
import android.widget.ToggleButton
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import io.mimi.sdk.profile.R
import io.mimi.sdk.testflow.util.SeekBarProgressListener
import io.mimi.sdk.ux.util.UiUtils.applyTheme
import io.mimi.sdk.ux.util.UiUtils.gone
import io.mimi.sdk.ux.util.UiUtils.onClick
import io.mimi.sdk.ux.util.UiUtils.onTap

fun bindProcessingViewModel(owner: LifecycleOwner, vm: ProcessingViewModel, btn: ToggleButton, seekBar: SeekBar, errorSnack: Snackbar,
                            enabledCb: (Boolean) -> Unit = {}, progressCb: (Int) -> Unit = {}) {
    with(vm) {
        // The seek bar is enabled only while processing is available and the toggle is checked;
        // each observer checks both conditions.
        processingAvailable.observe(owner, Observer { available ->
            btn.isEnabled = available
            seekBar.isEnabled = available && btn.isChecked
        })
        processingEnabled.observe(owner, Observer { enabled ->
            enabledCb(enabled)
            btn.isChecked = enabled
            // A null availability counts as unavailable here.
            seekBar.isEnabled = enabled && processingAvailable.value == true
        })
        processingIntensity.observe(owner, Observer { intensity ->
            progressCb(intensity)
            seekBar.progress = intensity
        })
        processingError.observe(owner, Observer { error ->
            when {
                // A true error shows the snackbar only if it is not already visible; false
                // dismisses it.
                error -> if (!errorSnack.isShown) errorSnack.show()
                else -> errorSnack.dismiss()
            }
        })
    }
    // Only user drags are sent to the view model, so the progress set by the intensity observer
    // does not loop back as a new setting.
    seekBar.setOnSeekBarChangeListener(SeekBarProgressListener { progress, fromUser ->
        progressCb(progress)
        if (fromUser) vm.setProcessingIntensity(progress)
    })
    // Reads the toggle's checked state at click time, then updates the callback, the seek bar and
    // the view model in that order.
    btn.onClick { val checked = btn.isChecked; enabledCb(checked); seekBar.isEnabled = checked; vm.setProcessingEnabled(checked) }
}

/**
 * With forCard, the snackbar's width is set to the parent's measured width after the parent's next
 * layout. The listener then removes itself, so this happens only once.
 */
fun View.personalizationErrorSnack(forCard: Boolean): Snackbar {
    val parentView = this
    return Snackbar.make(this, R.string.sound_personalization_failed, Snackbar.LENGTH_SHORT).apply {
        view.onClick { dismiss() }
        if (forCard) {
            applyTheme(Gravity.CENTER_VERTICAL, true)
            parentView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    this@apply.view.layoutParams.width = parentView.measuredWidth
                    parentView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
        } else applyTheme()
    }
}

/**
 * Shows a bottom sheet with the disclaimer title and message. Its action button is made visible,
 * labelled OK and dismisses the sheet.
 */
fun showDisclaimer(ctx: Context) {
    BottomSheetDialog(ctx).run {
        val view = layoutInflater.inflate(R.layout.dialog_interruption, null)
        view.findViewById<TextView>(R.id.titleTv).text = ctx.getString(R.string.disclaimer_title)
        view.findViewById<TextView>(R.id.descriptionTv).text = ctx.getString(R.string.disclaimer_message)
        with (view.findViewById<Button>(R.id.actionBtn)) {
            text = ctx.getString(R.string.generic_ok)
            gone = false
            onTap { this@run.dismiss() }
        }
        setContentView(view)
        show()
    }
}
