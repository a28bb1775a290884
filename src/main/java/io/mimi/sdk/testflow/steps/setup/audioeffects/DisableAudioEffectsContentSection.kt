package io.mimi.sdk.testflow.steps.setup.audioeffects

import android.view.View
import android.widget.TextView
import io.mimi.sdk.testflow.R
import io.mimi.sdk.ux.flow.view.ContentSection

/**
 * Asks to switch off the device's audio effects; the link opens their explanation.
 */
internal class DisableAudioEffectsContentSection(view: View) : ContentSection(view) {
    override val layoutResId = R.layout.content_disable_audio_effects

    fun setup(openExplanationDialog: () -> Unit) {
        view.findViewById<TextView>(R.id.audioEffectsLinkTv).setOnClickListener { openExplanationDialog() }
    }
}
