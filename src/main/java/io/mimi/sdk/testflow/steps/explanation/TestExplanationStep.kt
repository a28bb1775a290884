/*
 * Runs a setup step where the user switches a tone and a noise on and off through HTE. A
 * FiniteStateMachine holds the playback state. Each button click computes the next state from the
 * current one. Every transition's listener sets HTE's interaction mode and redraws the two play
 * indicators. The lifecycle drives HTE: onCreate initialises it, onResume starts it, onPause stops
 * it and onDestroy shuts it down. An InterruptionManager built in onFragmentCreated, with an
 * HteAmbientMonitor, can move the machine into INTERRUPTION. onFragmentCreated must therefore come
 * before onResume.
 */
package io.mimi.sdk.testflow.steps.explanation

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import io.mimi.hte.EarSideType
import io.mimi.hte.HTE
import io.mimi.hte.TestInteractionMode
import io.mimi.hte.TestScriptType
import io.mimi.sdk.testflow.R
import io.mimi.sdk.testflow.shared.BottomDialogManager
import io.mimi.sdk.testflow.shared.FiniteStateMachine
import io.mimi.sdk.testflow.shared.InterruptionManager
import io.mimi.sdk.testflow.shared.StateMachineInterruptionListener
import io.mimi.sdk.testflow.shared.Transition
import io.mimi.sdk.testflow.shared.environmentmeter.HteAmbientMonitor
import io.mimi.sdk.testflow.steps.BaseSimpleStepData
import io.mimi.sdk.testflow.steps.StopMimificationStep
import io.mimi.sdk.testflow.steps.explanation.TestExplanationStep.TestExplanationStepState.*
import io.mimi.sdk.ux.flow.SimpleStepData
import io.mimi.sdk.ux.flow.ToolbarData
import io.mimi.sdk.ux.flow.view.Section

class TestExplanationStep(ctx: Context) : StopMimificationStep(
    data = BaseSimpleStepData(
        baseStepData = SimpleStepData(
            toolbarData = ToolbarData(
                headerText = ctx.getString(R.string.flow_setup_title),
                allowsBackNavigation = true
            ),
            headerText = ctx.getString(R.string.flow_noise_explainer_mt_header),
            footerActionText = ctx.getString(R.string.flow_setup_action_done)
        ),
        introText = ctx.getString(R.string.flow_noise_explainer_mt_message)
    )
) {
    override val contentSectionCls = TestExplanationContentSection::class

    /**
     * Starts in PLAY_NONE and is shared by the click handlers, onResume, onTransition and the
     * interruption listener.
     */
    private val stateMachine = FiniteStateMachine(initialState = TestExplanationStepState.PLAY_NONE)
    private lateinit var bottomDialogManager: BottomDialogManager
    private lateinit var contentSection: TestExplanationContentSection
    private lateinit var interruptionManager: InterruptionManager
    /**
     * Built on first access, which happens when the InterruptionManager is created in
     * onFragmentCreated.
     */
    private val interruptionListener by lazy {
        StateMachineInterruptionListener(TestExplanationStepState.INTERRUPTION, stateMachine)
    }

    /**
     * Registers eight transitions, all interactive. PLAY_NONE can go to either single sound, and
     * PLAY_TONE or PLAY_NOISE can go to PLAY_BOTH. Each of the four playback states can go to
     * INTERRUPTION.
     */
    private fun registerStateTransitions() {
        // PLAY_NONE
        stateMachine.registerTransition(
            Transition.Spec(
                TestExplanationStepState.PLAY_NONE,
                TestExplanationStepState.PLAY_TONE,
                isInteractive = true
            )
        )
        stateMachine.registerTransition(
            Transition.Spec(
                TestExplanationStepState.PLAY_NONE,
                TestExplanationStepState.PLAY_NOISE,
                isInteractive = true
            )
        )

        // PLAY_TONE
        stateMachine.registerTransition(
            Transition.Spec(
                TestExplanationStepState.PLAY_TONE,
                TestExplanationStepState.PLAY_BOTH,
                isInteractive = true
            )
        )

        // PLAY_NOISE
        stateMachine.registerTransition(
            Transition.Spec(
                TestExplanationStepState.PLAY_NOISE,
                TestExplanationStepState.PLAY_BOTH,
                isInteractive = true
            )
        )

        // Interruptions
        stateMachine.registerTransition(
            Transition.Spec(
                TestExplanationStepState.PLAY_NONE,
                TestExplanationStepState.INTERRUPTION,
                isInteractive = true
            )
        )
        stateMachine.registerTransition(
            Transition.Spec(
                TestExplanationStepState.PLAY_TONE,
                TestExplanationStepState.INTERRUPTION,
                isInteractive = true
            )
        )
        stateMachine.registerTransition(
            Transition.Spec(
                TestExplanationStepState.PLAY_NOISE,
                TestExplanationStepState.INTERRUPTION,
                isInteractive = true
            )
        )
        stateMachine.registerTransition(
            Transition.Spec(
                TestExplanationStepState.PLAY_BOTH,
                TestExplanationStepState.INTERRUPTION,
                isInteractive = true
            )
        )
    }

    /**
     * Uses the target state, not the source. INTERRUPTION has no mode of its own, so HTE receives
     * NONE for it, and the indicators are redrawn for the new state.
     */
    private fun onTransition(transition: Transition<TestExplanationStepState>) {
        HTE.setInteractionMode(getInteractionMode(transition.to))
        updateViewsForState(transition.to)
    }

    override fun onCreate(activity: Activity, header: Section?, content: Section?, footer: Section?) {
        super.onCreate(activity, header, content, footer)

        contentSection = content as TestExplanationContentSection

        // HTE is initialised before the first mode is set, and that first mode, NONE, matches the
        // machine's initial PLAY_NONE state.
        HTE.initOrThrow(
            context = activity,
            scriptType = TestScriptType.TONE_NOISE_ADJUST,
            deviceEarMode = EarSideType.BOTH
        )
        HTE.setInteractionMode(ToneNoiseAdjustmentInteractionMode.NONE)

        // The transitions and the listener are set only after HTE is initialised, because every
        // transition calls HTE.setInteractionMode.
        registerStateTransitions()
        stateMachine.setListener(::onTransition)

        registerViewCallbacks()
    }

    override fun onFragmentCreated(fragment: Fragment) {
        super.onFragmentCreated(fragment)

        bottomDialogManager = BottomDialogManager(activity = fragment.requireActivity())
        interruptionManager = InterruptionManager(
            lifecycleOwner = fragment.viewLifecycleOwner,
            bottomDialogManager = bottomDialogManager,
            ambientMonitor = HteAmbientMonitor(),
            interruptionListener = interruptionListener
        )
        // Started here and stopped with context in onDestroy. Between those calls, onResume and
        // onPause resume and pause the manager.
        interruptionManager.start(context)
    }

    override fun onResume() {
        super.onResume()

        // The machine keeps its state across pause and resume, so redrawing from currentState
        // keeps the indicators in line with it.
        updateViewsForState(state = stateMachine.currentState())

        interruptionManager.resume()

        // A false result from HTE.start becomes an IllegalStateException thrown out of onResume,
        // so a failed start is not silently ignored.
        val started = HTE.start()
        if (!started) {
            throw IllegalStateException("Error when trying to start the HTE")
        }
    }

    override fun onPause() {
        super.onPause()
        interruptionManager.pause()
        HTE.stop()
    }

    override fun onDestroy() {
        super.onDestroy()

        interruptionManager.stop(context)
        HTE.shutdown()
        // HTE is shut down to match initOrThrow in onCreate before the machine is reset.
        stateMachine.reset()
    }

    private fun updateViewsForState(state: TestExplanationStepState) {
        contentSection.updateView(
            noiseIsPlaying = noiseIsPlaying(state),
            toneIsPlaying = toneIsPlaying(state)
        )
    }

    private fun registerViewCallbacks() {
        contentSection.setOnPlayNoiseClickedListener(::playNoiseBtnClicked)
        contentSection.setOnPlayToneClickedListener(::playToneBtnClicked)
    }

    /**
     * Toggles the noise and keeps the tone as it is. From PLAY_BOTH, where both sounds play, the
     * new state is PLAY_TONE. From PLAY_NONE it is PLAY_NOISE. INTERRUPTION counts as nothing
     * playing, so a click there asks for PLAY_NOISE.
     */
    private fun playNoiseBtnClicked() {
        val currentState = stateMachine.currentState()
        val newState = if (noiseIsPlaying(currentState)) {
            // Noise playing » Stop noise
            if (toneIsPlaying(currentState)) PLAY_TONE else PLAY_NONE
        } else {
            // Noise not playing » Start noise
            if (toneIsPlaying(currentState)) PLAY_BOTH else PLAY_NOISE
        }

        stateMachine.transitionToState(newState)
    }

    /**
     * Mirrors playNoiseBtnClicked for the tone. From PLAY_NOISE the tone starts, giving PLAY_BOTH.
     * From PLAY_TONE it stops, giving PLAY_NONE.
     */
    private fun playToneBtnClicked() {
        val currentState = stateMachine.currentState()
        val newState = if (toneIsPlaying(currentState)) {
            if (noiseIsPlaying(currentState)) PLAY_NOISE else PLAY_NONE
        } else {
            if (noiseIsPlaying(currentState)) PLAY_BOTH else PLAY_TONE
        }

        stateMachine.transitionToState(newState)
    }

    /**
     * Only PLAY_TONE and PLAY_BOTH count as the tone playing, so INTERRUPTION shows the tone as
     * stopped.
     */
    private fun toneIsPlaying(state: TestExplanationStepState) = setOf(
        PLAY_TONE,
        PLAY_BOTH
    ).contains(state)

    private fun noiseIsPlaying(state: TestExplanationStepState) = setOf(
        PLAY_NOISE,
        PLAY_BOTH
    ).contains(state)

    /**
     * The else branch is reached only by INTERRUPTION, the one state not listed.
     */
    private fun getInteractionMode(state: TestExplanationStepState): ToneNoiseAdjustmentInteractionMode {
        return when (state) {
            PLAY_NONE -> ToneNoiseAdjustmentInteractionMode.NONE
            PLAY_TONE -> ToneNoiseAdjustmentInteractionMode.TONE
            PLAY_NOISE -> ToneNoiseAdjustmentInteractionMode.NOISE
            PLAY_BOTH -> ToneNoiseAdjustmentInteractionMode.BOTH
            else -> ToneNoiseAdjustmentInteractionMode.NONE
        }
    }

    /**
     * Implements TestInteractionMode, so HTE.setInteractionMode accepts these entries, and
     * rawValue returns the Int given to each entry.
     */
    private enum class ToneNoiseAdjustmentInteractionMode(val value: Int): TestInteractionMode {
        NONE(0),
        TONE(1),
        NOISE(2),
        BOTH(3);

        override fun rawValue() = value
    }

    enum class TestExplanationStepState {
        PLAY_NONE,      // Neither the tone nor the noise is playing.
        PLAY_TONE,      // Only the tone is playing.
        PLAY_NOISE,     // Only the noise is playing.
        PLAY_BOTH,      // Both noise and tone are playing.
        INTERRUPTION    // Ambient environment interruption.
    }
}
