/*
 * Runs a setup step with a title, a header and a next button, whose content section offers a way
 * to open an explanation of audio effects. Opening it starts a sub-flow holding a single
 * AudioEffectsExplanationStep. Like that step, it builds its own interruption manager with the
 * noise meter once the fragment exists. It then forwards pause, resume and destroy to that
 * manager, so those callbacks assume onFragmentCreated ran first. The content section is captured
 * and wired to the explanation callback in onCreate.
 */
package io.mimi.sdk.testflow.steps.setup.audioeffects

import android.app.Activity
import android.content.Context

import androidx.fragment.app.Fragment

import io.mimi.sdk.testflow.R
import io.mimi.sdk.testflow.shared.BottomDialogManager
import io.mimi.sdk.testflow.shared.InterruptionManager
import io.mimi.sdk.testflow.shared.environmentmeter.HteAmbientMonitor
import io.mimi.sdk.testflow.steps.BaseSimpleStep
import io.mimi.sdk.testflow.steps.BaseSimpleStepData
import io.mimi.sdk.ux.flow.Flow
import io.mimi.sdk.ux.flow.SimpleStepData
import io.mimi.sdk.ux.flow.ToolbarData
import io.mimi.sdk.ux.flow.view.Section

import kotlin.reflect.KClass

internal class DisableAudioEffectsStep(ctx: Context) : BaseSimpleStep(
    BaseSimpleStepData(
        SimpleStepData(
            toolbarData = ToolbarData(ctx.getString(R.string.flow_setup_title), true),
            buttonPrimaryText = ctx.getString(R.string.generic_action_next),
            headerText = ctx.getString(R.string.flow_setup_device_header)
        )
    )
) {

    override val contentSectionCls: KClass<DisableAudioEffectsContentSection> = DisableAudioEffectsContentSection::class

    private lateinit var contentSection: DisableAudioEffectsContentSection

    // Audio
    private lateinit var interruptionManager: InterruptionManager
    private lateinit var bottomDialogManager: BottomDialogManager

    override fun onCreate(activity: Activity, header: Section?, content: Section?, footer: Section?) {
        super.onCreate(activity, header, content, footer)
        // The cast assumes the flow created the content from contentSectionCls; a null or
        // different section throws here.
        contentSection = content as DisableAudioEffectsContentSection
        setupContentSection()
    }

    override fun onFragmentCreated(fragment: Fragment) {
        super.onFragmentCreated(fragment)

        // The dialog manager is tied to the fragment's activity and handed to the interruption
        // manager.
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

    private fun setupContentSection() {
        contentSection.setup(openExplanationDialog = { openAudioEffectExplanationDialog() })
    }

    /**
     * The explanation opens as a nested flow of one step instead of advancing this flow; its back
     * button returns here through the parent location.
     */
    private fun openAudioEffectExplanationDialog() {
        val flow = Flow.of(AudioEffectsExplanationStep())
        flowCoordinator.startSubFlow(flow)
    }

}
