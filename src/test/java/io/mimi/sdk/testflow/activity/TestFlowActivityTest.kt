/*
 * Runs TestFlowActivity under Robolectric and checks its flow of steps. It covers the step reached
 * for each TestType, Next and Back between setup steps, the audio-effects sub-flow, the tone and
 * noise explainer, the practice-complete and side-completed steps, and the result when the flow is
 * left. Each test starts with launch(), then either taps views or moves the FlowFragment straight
 * to a step index with jump(). Every action is followed by idle() so the main looper has run
 * before the screen is checked.
 */
package io.mimi.sdk.testflow.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.res.Configuration
import android.media.AudioManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import org.robolectric.RobolectricTestRunner
import io.mimi.hte.EarSideType
import io.mimi.hte.HTE
import io.mimi.sdk.core.MimiCore
import io.mimi.sdk.core.model.config.TestParadigm
import io.mimi.sdk.core.model.processing.ProcessingParameter
import io.mimi.sdk.core.model.tests.HearingTest
import io.mimi.sdk.core.model.tests.MimiTestResults
import io.mimi.sdk.testflow.R
import io.mimi.sdk.testflow.steps.completed.sidecompleted.TestSideCompletedStep
import io.mimi.sdk.testflow.steps.explanation.TestExplanationStep
import io.mimi.sdk.testflow.steps.hearingtest.test.HearingTestStep
import io.mimi.sdk.ux.flow.FlowFragment
import io.mimi.sdk.ux.flow.FlowLocation
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TestFlowActivityTest {
    private val ctx = ApplicationProvider.getApplicationContext<android.content.Context>()

    /**
     * Starts the activity with the intent from TestFlowActivity.intent and takes it to resumed.
     * The type may be null, which the first test relies on.
     */
    private fun launch(type: TestType?): ActivityController<TestFlowActivity> =
        Robolectric.buildActivity(TestFlowActivity::class.java, TestFlowActivity.intent(ctx, type)).setup()
            .also { idle() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Assumes the FlowFragment is the first fragment in the activity's fragment manager; otherwise
     * the cast throws.
     */
    private val Activity.flow get() = (this as TestFlowActivity).supportFragmentManager.fragments.first() as FlowFragment
    /**
     * Moves the flow straight to the step at that index, skipping the steps in between.
     */
    private fun Activity.jump(index: Int) = flow.jumpTo(FlowLocation.Step(index)).also { idle() }
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick().also { idle() }
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * True only if a shown TextView's text equals the resource string exactly. The search walks
     * down from decorView and does not descend into views that are not shown.
     */
    private fun Activity.shows(id: Int): Boolean {
        val wanted = getString(id)
        fun find(v: View): Boolean = v.isShown && when (v) {
            is TextView -> v.text.toString() == wanted
            is ViewGroup -> (0 until v.childCount).any { find(v.getChildAt(it)) }
            else -> false
        }
        return find(window.decorView)
    }

    /**
     * Raw value of HTE.interactionMode, or 0 when it is null.
     */
    private fun mode() = HTE.interactionMode?.rawValue() ?: 0
    /**
     * Title of the latest dialog while it is still showing, otherwise null.
     */
    private fun lastDialogTitle() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        ?.findViewById<TextView>(R.id.titleTv)?.text?.toString()

    @Test
    fun opensTheFlowForMtAndPttAndTheFirstAvailableWithoutType() {
        // Each type is paired with the step class expected at index 2. PTT is already in the
        // hearing test there, while MT and no type show an explanation step.
        for ((type, third) in listOf(TestType.MT to TestExplanationStep::class, TestType.PTT to HearingTestStep::class,
            null to TestExplanationStep::class)) {
            val activity = launch(type).get()
            assertTrue(activity.shows(R.string.flow_setup_device_header))
            assertTrue(activity.shows(R.string.flow_setup_device_link))
            activity.jump(2)
            assertEquals(third, activity.flow.currentStep()::class)
        }
    }

    @Test
    fun nextAndBackMoveThroughTheSetupSteps() {
        val activity = launch(TestType.MT).get()
        // footerActionBtn is the Next button of each setup step.
        activity.click(R.id.footerActionBtn)
        assertTrue(activity.shows(R.string.flow_setup_ambient_header))
        assertTrue(activity.shows(R.string.flow_setup_ambient_message))
        activity.click(R.id.footerActionBtn)
        assertTrue(activity.shows(R.string.flow_noise_explainer_mt_header))
        assertTrue(activity.shows(R.string.flow_noise_explainer_mt_message))
        activity.onBackPressedDispatcher.onBackPressed(); idle()
        assertTrue(activity.shows(R.string.flow_setup_ambient_header))
        activity.onBackPressedDispatcher.onBackPressed(); idle()
        assertTrue(activity.shows(R.string.flow_setup_device_header))
        // Back here only moved between steps. Finishing takes one more Back on the first step, as
        // leavingEarlyGivesResultCanceled shows.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun audioEffectsExplanationOpensAsSubFlowAndBackReturns() {
        val activity = launch(TestType.PTT).get()
        activity.click(R.id.audioEffectsLinkTv)
        assertTrue(activity.shows(R.string.flow_audio_effects_message))
        // The sub-flow replaces the setup step on screen instead of stacking over it.
        assertFalse(activity.shows(R.string.flow_setup_device_header))
        activity.onBackPressedDispatcher.onBackPressed(); idle()
        assertTrue(activity.shows(R.string.flow_setup_device_header))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun explainerSwitchesToneAndNoiseAndAnInterruptionStopsBoth() {
        // Processing is turned on first, so the test can see the explainer turn it off and leaving
        // it turn it back on.
        runBlocking { MimiCore.processingController.setParameter(ProcessingParameter.IsEnabled(true)) }
        val activity = launch(TestType.MT).get()
        activity.jump(2)
        fun processingOn() = runBlocking { MimiCore.processingController.getParameter(ProcessingParameter.IsEnabled::class).value }
        assertFalse(processingOn())
        assertEquals(0, mode())
        // Each button toggles only its own sound, so the mode after each press reflects both
        // toggles together.
        val modes = listOf(R.id.playToneBtn, R.id.playNoiseBtn, R.id.playToneBtn, R.id.playNoiseBtn).map {
            activity.click(it); mode()
        }
        assertEquals(listOf(1, 3, 2, 0), modes) // TONE, BOTH, NOISE, NONE
        activity.click(R.id.playToneBtn)
        activity.click(R.id.playNoiseBtn)
        // While the tone plays, its button offers to stop it.
        assertEquals(activity.getString(R.string.flow_noise_explainer_stop_tone), activity.text(R.id.playToneBtn))

        // A volume change on the music stream counts as an interruption. Both sounds stop, the
        // volume dialog shows and both buttons return to their play labels.
        activity.sendBroadcast(Intent("android.media.VOLUME_CHANGED_ACTION")
            .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_MUSIC)); idle()
        assertEquals(0, mode())
        assertEquals(activity.getString(R.string.interruption_volume_title), lastDialogTitle())
        assertEquals(activity.getString(R.string.flow_noise_explainer_play_tone), activity.text(R.id.playToneBtn))
        assertEquals(activity.getString(R.string.flow_noise_explainer_play_noise), activity.text(R.id.playNoiseBtn))
        // After the interruption, noise starts on its own, so the toggles were reset rather than
        // kept.
        activity.click(R.id.playNoiseBtn)
        assertEquals(2, mode())

        // Leaving the explainer turns processing back on.
        activity.onBackPressedDispatcher.onBackPressed(); idle()
        assertTrue(processingOn())
    }

    @Test
    fun practiceCompleteRepeatsOrGoesOn() {
        val activity = launch(TestType.MT).get()
        // Captures the step instances at index 3 (practice) and index 5 (left test), so later
        // checks can require the very same objects.
        val (practice, leftTest) = listOf(3, 5).map { activity.jump(it); activity.flow.currentStep() }
        // Index 4 is the practice-complete step between those two.
        activity.jump(4)
        assertTrue(activity.shows(R.string.flow_practice_title_complete))
        activity.click(R.id.restartPracticeBtn)
        assertSame(practice, activity.flow.currentStep())
        activity.jump(4)
        activity.click(R.id.startTestBtn)
        assertSame(leftTest, activity.flow.currentStep())
    }

    @Test
    fun sideCompletedAsksBeforeRestartingAndThenDropsThatEarsRun() {
        val activity = launch(TestType.PTT).get()
        activity.jump(4)
        val leftTest = activity.flow.currentStep()
        activity.jump(5)
        val step = activity.flow.currentStep() as TestSideCompletedStep
        assertTrue(activity.shows(R.string.flow_test_action_restart))
        // The same run is put in both ears' results, so the test can see the restart remove one of
        // them.
        val run = HearingTest.TestRun(MimiTestResults.EarType.LEFT, TestParadigm.PTT, mapOf(1000 to 20.0))
        step.hearingTestResults[EarSideType.LEFT] = run
        step.hearingTestResults[EarSideType.RIGHT] = run

        activity.click(R.id.restartTestBtn)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(Dialog.BUTTON_NEGATIVE).performClick(); idle()
        assertSame(step, activity.flow.currentStep())
        assertEquals(2, step.hearingTestResults.size)

        activity.click(R.id.restartTestBtn)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(Dialog.BUTTON_POSITIVE).performClick(); idle()
        assertEquals(setOf(EarSideType.RIGHT), step.hearingTestResults.keys)
        assertSame(leftTest, activity.flow.currentStep())
    }

    @Test
    fun leavingEarlyGivesResultCanceled() {
        // recreated by the system, the activity shows its flow again; turning the phone keeps activity and step
        val controller = launch(TestType.MT).recreate().also { idle() }
        val activity = controller.get()
        assertTrue(activity.shows(R.string.flow_setup_device_header))
        activity.click(R.id.footerActionBtn)
        // A rotation does not recreate the activity, so the same instance and the current step
        // remain.
        controller.configurationChange(Configuration(activity.resources.configuration)
            .apply { orientation = Configuration.ORIENTATION_LANDSCAPE }); idle()
        assertSame(activity, controller.get())
        assertTrue(activity.shows(R.string.flow_setup_ambient_header))
        activity.onBackPressedDispatcher.onBackPressed(); idle()
        assertFalse(activity.isFinishing)
        // Back on the first step finishes the activity with RESULT_CANCELED.
        activity.onBackPressedDispatcher.onBackPressed(); idle()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }
}
