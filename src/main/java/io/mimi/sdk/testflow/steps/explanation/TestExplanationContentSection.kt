/*
 * Hands the two buttons' taps to the step and redraws both buttons from the playing flags the step
 * passes back. The section keeps no playing state of its own.
 */
package io.mimi.sdk.testflow.steps.explanation

import android.view.View
import android.widget.Button
import io.mimi.sdk.testflow.R
import io.mimi.sdk.ux.flow.view.ContentSection

/**
 * Two toggle buttons: play/stop the tone and play/stop the noise.
 */
class TestExplanationContentSection(view: View) : ContentSection(view) {
    override val layoutResId = R.layout.content_test_explanation

    /**
     * These getters look the button up on each use rather than keeping a reference.
     */
    private val toneBtn get() = view.findViewById<Button>(R.id.playToneBtn)
    private val noiseBtn get() = view.findViewById<Button>(R.id.playNoiseBtn)

    fun setOnPlayToneClickedListener(listener: () -> Unit) = toneBtn.setOnClickListener { listener() }

    fun setOnPlayNoiseClickedListener(listener: () -> Unit) = noiseBtn.setOnClickListener { listener() }

    /**
     * Call after every play or stop so each button's activated state and label match: a playing
     * sound shows the stop text, an idle one shows the play text. Note that noise comes before
     * tone in the arguments.
     */
    fun updateView(noiseIsPlaying: Boolean, toneIsPlaying: Boolean) {
        toneBtn.isActivated = toneIsPlaying
        toneBtn.setText(if (toneIsPlaying) R.string.flow_noise_explainer_stop_tone else R.string.flow_noise_explainer_play_tone)
        noiseBtn.isActivated = noiseIsPlaying
        noiseBtn.setText(if (noiseIsPlaying) R.string.flow_noise_explainer_stop_noise else R.string.flow_noise_explainer_play_noise)
    }
}
