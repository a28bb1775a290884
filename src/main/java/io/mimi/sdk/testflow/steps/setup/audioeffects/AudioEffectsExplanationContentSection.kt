/*
 * Content section that only inflates the audio-effects explanation layout and has no behaviour of
 * its own.
 */
package io.mimi.sdk.testflow.steps.setup.audioeffects

import android.view.View
import io.mimi.sdk.testflow.R
import io.mimi.sdk.ux.flow.view.ContentSection

internal class AudioEffectsExplanationContentSection(view: View) : ContentSection(view) {
    override val layoutResId = R.layout.content_audio_effects_explanation
}
