/*
 * Walks TestFlowActivity end to end through practice, left and right ear tests with a simulated
 * listener. It then checks the submission, the results screen and the header shown later in
 * MimiHearingTestActivity. walk() presses whatever control is visible and answers each tone by
 * comparing HTE.currentLevel with that test's threshold. Letting HTE.ANSWER_TIMEOUT_MS pass on the
 * main looper counts as not hearing. signIn() is called wherever the submission has to succeed;
 * without it the submission is refused.
 */
package io.mimi.sdk.testflow.steps.hearingtest

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.test.core.app.ApplicationProvider
import org.robolectric.RobolectricTestRunner
import io.mimi.hte.HTE
import io.mimi.sdk.common.audiogram.PTTAudiogramView
import io.mimi.sdk.common.getHearingLossDB
import io.mimi.sdk.core.MimiCore
import io.mimi.sdk.hearingtest.MimiHearingTestActivity
import io.mimi.sdk.hearingtest.personalized.HearingGrade
import io.mimi.sdk.hearingtest.personalized.header.PersonalizedMTFragment
import io.mimi.sdk.hearingtest.personalized.header.PersonalizedPTTFragment
import io.mimi.sdk.testflow.R
import io.mimi.sdk.testflow.activity.TestFlowActivity
import io.mimi.sdk.testflow.activity.TestType
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HearingTestFlowTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Advances the main looper by exactly the answer timeout, so an unanswered tone times out.
     */
    private fun waitForTimeout() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HTE.ANSWER_TIMEOUT_MS))
    /** As the onboarding leaves it: an anonymous user with a year of birth. */
    private fun signIn() = runBlocking {
        MimiCore.authController.authenticateAnonymously()
        MimiCore.userController.submitYearOfBirth(1980)
    }
    /**
     * Null unless the view exists and is shown, so hidden controls in the layout are skipped.
     */
    private fun Activity.view(id: Int): View? = findViewById<View>(id)?.takeIf { it.isShown }
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick().also { idle() }

    private fun launch(type: TestType): Activity =
        Robolectric.buildActivity(TestFlowActivity::class.java, TestFlowActivity.intent(ctx, type)).setup().get()
            .also { idle() }

    /**
     * Goes through the flow until [stopAt] shows. Each ear test step (practice, left, right, in order; a new step each
     * time its button is a new view) is answered by a listener who hears tones at or above hearsFrom[i] dB HL and
     * lets the others time out.
     */
    private fun Activity.walk(hearsFrom: List<Double>, stopAt: Int = R.id.resultDoneBtn, tests: Int = 0): Int {
        // count starts at tests, so a walk resumed after a restart keeps indexing hearsFrom from
        // the right test.
        var count = tests
        var lastButton: View? = null
        // Capped at 1000 actions, so a stuck flow ends in the error below instead of looping
        // forever.
        repeat(1000) {
            val hear = view(R.id.hearItBtn)
            when {
                // Returns only when stopAt is shown and no tone is waiting for an answer. The
                // result is the number of test steps seen.
                view(stopAt) != null && hear == null -> return count
                hear != null -> {
                    // A new hearItBtn instance marks a new test step, and count then indexes
                    // hearsFrom: [0] is the practice, [1] the left ear, [2] the right ear.
                    if (hear !== lastButton) count++.also { lastButton = hear }
                    // Example: with hearsFrom[1] = 25.0, a left-ear tone at 30 is answered and one
                    // at 20 is left to time out.
                    if (HTE.currentLevel >= hearsFrom[count - 1]) hear.performClick() else waitForTimeout()
                }
                view(R.id.startTestBtn) != null -> view(R.id.startTestBtn)!!.performClick()
                // Reaching retry or done while stopAt is something else means the flow ended
                // early.
                view(R.id.submitRetryBtn) != null || view(R.id.resultDoneBtn) != null -> error("flow stopped before $stopAt")
                else -> view(R.id.footerActionBtn)!!.performClick()
            }
            // Runs the posted work after every action, before the next pass inspects the screen.
            idle()
        }
        error("flow did not reach $stopAt")
    }

    /**
     * The expected text is the label formatted with getHearingLossDB of the given dB, so the check
     * follows that helper's formatting.
     */
    private fun Activity.assertLoss(id: Int, label: Int, db: Int) =
        assertEquals(getString(label, getHearingLossDB(this, db)), text(id))

    /**
     * Collects the PTT and MT header fragments at any depth by recursing into each child fragment
     * manager.
     */
    private fun FragmentManager.headers(): List<Fragment> =
        fragments.flatMap { listOf(it) + it.childFragmentManager.headers() }
            .filter { it is PersonalizedPTTFragment || it is PersonalizedMTFragment }

    private fun assertHearingScreenShows(text: String) {
        val screen = Robolectric.buildActivity(MimiHearingTestActivity::class.java).setup().get()
        // Three rounds of real sleep plus 600 ms of looper time give the screen's loading a chance
        // to post its result before the header is read.
        repeat(3) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)) }
        // single() fails unless exactly one header fragment is present.
        val header = screen.supportFragmentManager.headers().single().requireView()
        assertEquals(text, header.findViewById<TextView>(R.id.testResultTv).text.toString())
    }

    @Test
    fun pttFlowSubmitsShowsAudiogramAndGradeAndEndsOk() {
        signIn()
        val activity = launch(TestType.PTT)
        activity.walk(listOf(0.0, 25.0, 45.0))

        // left 25 dB at every frequency (grade GOOD), right 45 dB (AVERAGE): the better ear's grade counts
        val plot = activity.findViewById<PTTAudiogramView>(R.id.audiogramPlot)
        assertEquals(listOf(250, 500, 1000, 2000, 4000, 8000), plot.leftEarData.map { it.frequency })
        assertTrue(plot.leftEarData.all { it.threshold == 25.0 } && plot.rightEarData.all { it.threshold == 45.0 })
        activity.assertLoss(R.id.leftLossTv, R.string.flow_results_loss_left, 25)
        activity.assertLoss(R.id.rightLossTv, R.string.flow_results_loss_right, 45)
        assertEquals(activity.getString(HearingGrade.GOOD.pttTitle), activity.text(R.id.gradeTitleTv))
        // A whole run, both ears included, stores a single test.
        assertEquals(1, MimiCore.testsController.tests().size)

        activity.click(R.id.resultDoneBtn)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The hearing screen afterwards shows the GOOD PTT loss text for the stored test.
        assertHearingScreenShows(activity.getString(HearingGrade.GOOD.pttLoss))
    }

    @Test
    fun mtFlowShowsItsGradeAndEndsOk() {
        signIn()
        val activity = launch(TestType.MT)
        // Thresholds are 55.0 for the left ear and 15.0 for the right; the grade shown must be
        // EXCELLENT.
        activity.walk(listOf(0.0, 55.0, 15.0))

        assertEquals(activity.getString(HearingGrade.EXCELLENT.mtTitle), activity.text(R.id.gradeTitleTv))
        activity.click(R.id.resultDoneBtn)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertHearingScreenShows(activity.getString(HearingGrade.EXCELLENT.mtTitle))
    }

    @Test
    fun restartingAnEarRunsItsTestAgain() {
        signIn()
        val activity = launch(TestType.PTT)
        // Stops on the left side-completed step with tests = 2 (practice and left). Passing tests
        // - 1 = 1 below makes the rerun's new button count as test 2 and use hearsFrom[1] = 65.0.
        val tests = activity.walk(listOf(0.0, 25.0), stopAt = R.id.restartTestBtn)
        activity.click(R.id.restartTestBtn)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        assertNotNull(activity.view(R.id.hearItBtn))
        // The restarted run begins again at 250 Hz and the start level.
        assertEquals(250, HTE.currentFrequency)
        assertEquals(HTE.START_LEVEL, HTE.currentLevel, 0.0)
        // the left ear answered again at 65 dB: the new run replaces the first
        activity.walk(listOf(0.0, 65.0, 45.0), tests = tests - 1)
        activity.assertLoss(R.id.leftLossTv, R.string.flow_results_loss_left, 65)
    }

    @Test
    fun failedSubmissionShowsErrorAndRetries() {
        val activity = launch(TestType.PTT) // nobody signed in: the submission is refused
        // Both ears use 25.0, so once the retried submission succeeds the grade is GOOD.
        activity.walk(listOf(0.0, 25.0, 25.0), stopAt = R.id.submitRetryBtn)
        assertEquals(activity.getString(R.string.flow_submit_error), activity.text(R.id.submitMessageTv))

        // Signing in before the retry lets the same results be submitted.
        signIn()
        activity.click(R.id.submitRetryBtn)
        assertNotNull(activity.view(R.id.resultDoneBtn))
        assertEquals(activity.getString(HearingGrade.GOOD.pttTitle), activity.text(R.id.gradeTitleTv))
    }

    @Test
    fun answerLowersTheLevelAndTimeoutRaisesIt() {
        val activity = launch(TestType.PTT)
        // Only the practice is walked, stopping at the practice-complete step.
        activity.walk(listOf(0.0), stopAt = R.id.restartPracticeBtn)
        activity.click(R.id.startTestBtn)
        // The test starts at 40 dB; an answer lowers the level to 30, and a timeout raises it back
        // to 40.
        assertEquals(40.0, HTE.currentLevel, 0.0)
        activity.click(R.id.hearItBtn)
        assertEquals(30.0, HTE.currentLevel, 0.0)
        // One millisecond short of the timeout nothing changes; the last millisecond triggers it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HTE.ANSWER_TIMEOUT_MS - 1))
        assertEquals(30.0, HTE.currentLevel, 0.0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertEquals(40.0, HTE.currentLevel, 0.0)
    }

    @Test
    fun gradeFollowsTheBetterEarAndLevelsStopAtTheRangeEnds() {
        signIn()
        val activity = launch(TestType.PTT)
        // left hears every tone, right none: thresholds end at -10 and 90 dB
        activity.walk(listOf(0.0, -100.0, 200.0))
        activity.assertLoss(R.id.leftLossTv, R.string.flow_results_loss_left, -10)
        activity.assertLoss(R.id.rightLossTv, R.string.flow_results_loss_right, 90)
        assertEquals(activity.getString(HearingGrade.EXCELLENT.pttTitle), activity.text(R.id.gradeTitleTv))
    }
}
