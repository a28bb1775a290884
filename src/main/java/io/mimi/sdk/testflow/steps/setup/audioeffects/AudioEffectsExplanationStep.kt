/*
 * Shows the audio effects explanation as a step with an empty toolbar title, and watches for
 * interruptions with the noise meter turned on while it is open. The interruption manager can only
 * be built in onFragmentCreated, since it needs the fragment's activity for the bottom dialog
 * manager and the fragment's view lifecycle owner. Pause, resume and destroy then forward to it,
 * so they rely on onFragmentCreated having run first, or the lateinit fields throw.
 */
package io.mimi.sdk.testflow.steps.setup.audioeffects

import androidx.fragment.app.Fragment

import io.mimi.sdk.testflow.shared.BottomDialogManager
import io.mimi.sdk.testflow.shared.InterruptionManager
import io.mimi.sdk.testflow.shared.environmentmeter.HteAmbientMonitor
import io.mimi.sdk.ux.flow.FlowLocation
import io.mimi.sdk.ux.flow.Step
import io.mimi.sdk.ux.flow.ToolbarData

import kotlin.reflect.KClass

internal class AudioEffectsExplanationStep : Step(ToolbarData("", true)) {

    override val contentSectionCls: KClass<AudioEffectsExplanationContentSection> = AudioEffectsExplanationContentSection::class

    /**
     * Back jumps to the parent flow location, which leaves the one-step sub-flow that
     * DisableAudioEffectsStep opens for this step.
     */
    override val backButtonOverride: (() -> Unit) = { flowCoordinator.jumpTo(FlowLocation.Parent) }

    // Audio
    private lateinit var interruptionManager: InterruptionManager
    private lateinit var bottomDialogManager: BottomDialogManager

    override fun onFragmentCreated(fragment: Fragment) {
        super.onFragmentCreated(fragment)

        bottomDialogManager = BottomDialogManager(fragment.requireActivity())
        interruptionManager = InterruptionManager(
            lifecycleOwner = fragment.viewLifecycleOwner,
            bottomDialogManager = bottomDialogManager,
            ambientMonitor = HteAmbientMonitor(),
            config = InterruptionManager.Config(noiseMeter = true)
        )
        interruptionManager.start(context)
    }

    override fun onPause() {
        super.onPause()
        interruptionManager.pause()
    }

    override fun onResume() {
        super.onResume()
        interruptionManager.resume()
    }

    override fun onDestroy() {
        super.onDestroy()
        interruptionManager.stop(context = context)
    }

}
