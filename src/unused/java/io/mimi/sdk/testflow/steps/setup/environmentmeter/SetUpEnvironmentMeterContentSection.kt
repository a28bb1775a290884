/*
 * Displays ambient loudness on an arc seek bar and a text label. Level updates arrive as a
 * fraction and only move the arc, posted to the view's next animation frame. Rating updates set
 * the label text, the arc colour and warningType, which keeps the last rating given and starts at
 * QUIET. Both views are looked up lazily in the layout on first use.
 */
package io.mimi.sdk.testflow.steps.setup.environmentmeter

import android.view.View
import android.widget.TextView

import io.mimi.hte.AmbientLoudnessRating
import io.mimi.sdk.testflow.R
import io.mimi.sdk.ux.flow.view.ContentSection
import io.mimi.sdk.ux.util.colorForAttribute
import io.mimi.sdk.ux.widget.SeekBarArc

import java.util.Locale

internal class SetUpEnvironmentMeterContentSection(view: View) : ContentSection(view) {
    override val layoutResId = R.layout.content_setup_environment_meter
    internal var warningType = AmbientLoudnessRating.QUIET
    private val context = view.context
    private val tvLevelLabel: TextView by lazy { view.findViewById<TextView>(R.id.tvLevelLabel) }
    private val seekBarArc by lazy { view.findViewById<SeekBarArc>(R.id.seekBarArc) }

    fun updateLoudnessLevel(level: Float) {
        seekBarArc.postOnAnimation {
            // A level of 0.456 becomes 45.6 and is truncated to 45.
            seekBarArc.progress = (level * 100).toInt()
        }
    }

    /**
     * Unlike the level update this is not posted, so it must be called on the UI thread.
     */
    fun updateLoudnessRate(rate: AmbientLoudnessRating) {
        tvLevelLabel.text = getLevelLabel(rate)
        warningType = rate
        seekBarArc?.progressColor = getLevelColor(rate)
    }

    private fun getLevelColor(rate: AmbientLoudnessRating): Int {
        // Any rating other than QUIET and OK gets the error colour, matching the loud label below.
        return when (rate) {
            AmbientLoudnessRating.QUIET -> context.colorForAttribute(io.mimi.sdk.ux.R.attr.mimiPrimaryTintColorNormal)
            AmbientLoudnessRating.OK -> context.colorForAttribute(io.mimi.sdk.ux.R.attr.mimiWarningColor)
            else -> context.colorForAttribute(io.mimi.sdk.ux.R.attr.mimiErrorColor)
        }
    }

    private fun getLevelLabel(rate: AmbientLoudnessRating): CharSequence {
        val label = when (rate) {
            AmbientLoudnessRating.QUIET -> context.getString(R.string.noise_level_quiet)
            AmbientLoudnessRating.OK -> context.getString(R.string.noise_level_ok)
            else -> context.getString(R.string.noise_level_loud)
        }
        // Lowercasing uses the device's default locale, so the result follows the user's language
        // rules.
        return label.toLowerCase(Locale.getDefault())
    }
}
