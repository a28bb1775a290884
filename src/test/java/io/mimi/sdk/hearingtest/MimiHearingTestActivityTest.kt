/*
 * Drives the hearing-test screens end to end under Robolectric. Top-level helpers create an
 * anonymous user in MimiCore and submit MT or PTT results through its controllers. Each test then
 * launches MimiHearingTestActivity, or hosts a launcher card, and inspects fragments, texts, drawn
 * pixels and started intents. Views follow MimiCore through the main looper, so settle must run
 * after every state change or click before anything is read back. The view-model tests reuse
 * userWith, mt, ptt and loss.
 */
package io.mimi.sdk.hearingtest

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import io.mimi.sdk.common.audiogram.PTTAudiogramView
import io.mimi.sdk.core.MimiCore
import io.mimi.sdk.core.model.config.TestParadigm
import io.mimi.sdk.core.model.tests.HearingTest
import io.mimi.sdk.core.model.tests.MimiTestResults.EarType
import io.mimi.sdk.hearingtest.onboarding.OnboardingHearingTestFragment
import io.mimi.sdk.hearingtest.personalized.EarSwitchView
import io.mimi.sdk.hearingtest.personalized.HearingGradesDialogFragment
import io.mimi.sdk.hearingtest.personalized.HearingInSilenceDialogFragment
import io.mimi.sdk.hearingtest.personalized.HearingTestPagerAdapter
import io.mimi.sdk.hearingtest.personalized.PersonalizedHearingTestFragment
import io.mimi.sdk.hearingtest.personalized.TestResultIssuesDialogFragment
import io.mimi.sdk.hearingtest.personalized.header.PersonalizedMTFragment
import io.mimi.sdk.hearingtest.personalized.header.PersonalizedPTTFragment
import io.mimi.sdk.profile.R
import io.mimi.sdk.testflow.activity.TestFlowActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale
import kotlin.math.abs

/**
 * Each round sleeps in real time so that work on other threads can post to the main looper, then
 * advances that looper by 600 ms so those posts and any delayed ones run. Three rounds cover a
 * chain of up to three such hand-offs.
 */
fun settle() = repeat(3) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)) }

/** An anonymous user (year of birth 1980) with one test per entry: (paradigm, left ear thresholds, right ear thresholds). */
fun userWith(vararg tests: Triple<TestParadigm, Map<Int, Double>, Map<Int, Double>>) = runBlocking {
    // Authenticates before the year and tests are submitted, so they go to this user; called with
    // no tests, userWith() leaves just an anonymous user with a year of birth.
    MimiCore.authController.authenticateAnonymously()
    MimiCore.userController.submitYearOfBirth(1980)
    // Each triple becomes one submission holding a left and a right run of one paradigm.
    // Submissions go in argument order, which the view-model tests use to make the later triple
    // the newer test.
    tests.forEach { (p, l, r) -> MimiCore.testsController.submitTest(listOf(HearingTest.TestRun(EarType.LEFT, p, l), HearingTest.TestRun(EarType.RIGHT, p, r)), 1980) }
}

/** Thresholds of [loss] dB at the four centre frequencies (and 250 / 8000 Hz for PTT). */
fun loss(loss: Double, p: TestParadigm = TestParadigm.PTT) =
    (if (p == TestParadigm.PTT) listOf(250, 500, 1000, 2000, 4000, 8000) else listOf(500, 1000, 2000, 4000)).associateWith { loss }

/**
 * The right ear defaults to the left's loss; mt(40.0, 55.0) gives 40 dB left and 55 dB right at
 * 500, 1000, 2000 and 4000 Hz.
 */
fun mt(l: Double, r: Double = l) = Triple(TestParadigm.MT, loss(l, TestParadigm.MT), loss(r, TestParadigm.MT))
/**
 * Takes raw maps so tests can drop frequencies or insert NaN; loss(45.0) + (8000 to Double.NaN)
 * replaces the 8000 Hz threshold in the map.
 */
fun ptt(l: Map<Int, Double>, r: Map<Int, Double>) = Triple(TestParadigm.PTT, l, r)

/**
 * Native graphics mode makes Canvas drawing produce real pixels, which the colour and alpha checks
 * on the audiogram and ear switches read.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MimiHearingTestActivityTest {

    // setup() takes the activity through create, start and resume, and settle lets the results
    // already stored in MimiCore reach the views.
    private fun launch(): FragmentActivity = Robolectric.buildActivity(MimiHearingTestActivity::class.java).setup().get().also { settle() }

    // A depth-first search: each fragment is tested, then its child manager is searched, before
    // moving on to the next sibling. The first match wins, and null means no fragment of class c
    // exists anywhere in the tree, which the assertNull checks depend on.
    private fun <F : Fragment> FragmentManager.find(c: Class<F>): F? =
        fragments.firstNotNullOfOrNull { if (c.isInstance(it)) c.cast(it) else it.childFragmentManager.find(c) }

    private inline fun <reified F : Fragment> FragmentActivity.find(): F? = supportFragmentManager.find(F::class.java)

    /** MotionLayout moves its children when drawn, as on a screen. */
    private fun View.drawn() = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { draw(Canvas(it)) }
    // Settles after the click so that any dialog or fragment it opens is attached before the next
    // lookup.
    private fun View.click(id: Int) = findViewById<View>(id).performClick().also { settle() }
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    // The result headers date a test by the day it was submitted, and the tests submit during the
    // run, so today's date in this format is what the headers show.
    private val today get() = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(Date())

    @Test
    fun containerShowsOnboardingUntilUserIsPastIt() {
        val activity = launch()
        assertNotNull(activity.find<OnboardingHearingTestFragment>())
        assertNull(activity.find<PersonalizedHearingTestFragment>())
        // The activity is not relaunched: it must react to the new user stored in MimiCore and
        // swap onboarding for the personalized fragment.
        userWith()
        settle()
        assertNotNull(activity.find<PersonalizedHearingTestFragment>())
        assertNull(activity.find<OnboardingHearingTestFragment>())
    }

    @Test
    fun createHearingIdRevealsAndScrollsToTheCard() {
        val activity = launch()
        val card = activity.findViewById<View>(R.id.createHearingIdCard)
        // Before the button is pressed, the card lies entirely off screen.
        assertFalse(card.getGlobalVisibleRect(Rect()))
        activity.window.decorView.click(R.id.createHearingIdBtn)
        // The MotionLayout applies its transition positions only when drawn; progress 1f below
        // means the transition has finished.
        activity.window.decorView.drawn()
        settle()
        assertEquals(1f, activity.findViewById<MotionLayout>(R.id.motionLayout).progress)
        assertTrue(card.getGlobalVisibleRect(Rect()))
    }

    @Test
    fun alreadyHaveAnIdStartsTheLogInFlow() {
        val activity = launch()
        activity.window.decorView.click(R.id.alreadyHaveTv)
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("login"))
    }

    @Test
    fun mtResultShowsTheMtHeader() {
        // Only an MT result exists, so the header pager holds a single page, and 40/55 dB is
        // expected to grade as "Average".
        userWith(mt(40.0, 55.0))
        val activity = launch()
        assertEquals(1, activity.findViewById<ViewPager2>(R.id.htHeaderPager).adapter!!.itemCount)
        val header = activity.find<PersonalizedMTFragment>()!!.requireView()
        assertEquals("Average", header.text(R.id.testResultTv))
        assertEquals("Based on the test taken on $today", header.text(R.id.testResultDateTv))
        // new pages at the same positions replace the shown ones
        (activity.findViewById<ViewPager2>(R.id.htHeaderPager).adapter as HearingTestPagerAdapter).updateAdapterWithFragList(listOf(PersonalizedPTTFragment()))
        settle()
        assertNotNull(activity.find<PersonalizedPTTFragment>())
    }

    @Test
    fun pttResultShowsGradeAndEarPercentages() {
        // Left 45 dB and right 25 dB at all six PTT frequencies; the header shows the grade and a
        // percentage per ear, left then right.
        userWith(ptt(loss(45.0), loss(25.0)))
        val header = launch().find<PersonalizedPTTFragment>()!!.requireView()
        assertEquals("Slight hearing loss", header.text(R.id.testResultTv))
        assertEquals("70%", header.text(R.id.leftResult))
        assertEquals("100%", header.text(R.id.rightResult))
        assertEquals("Based on the test taken on $today", header.text(R.id.testResultDateTv))
    }

    @Test
    fun bothResultsShowTwoPages() {
        // MT is submitted first and PTT second, and the pager holds one page for each.
        userWith(mt(10.0), ptt(loss(55.0), loss(55.0)))
        val activity = launch()
        val pager = activity.findViewById<ViewPager2>(R.id.htHeaderPager)
        assertEquals(2, pager.adapter!!.itemCount)
        assertEquals("Excellent", activity.find<PersonalizedMTFragment>()!!.requireView().text(R.id.testResultTv))
        // The PTT page fragment is looked up only after moving to index 1 and settling.
        pager.currentItem = 1
        settle()
        val ptt = activity.find<PersonalizedPTTFragment>()!!.requireView()
        assertEquals("Moderate hearing loss", ptt.text(R.id.testResultTv))
        assertEquals("55%", ptt.text(R.id.leftResult))
    }

    @Test
    fun resultErrorShowsTheHeaderMessage() {
        // The left ear has only 500 Hz, so its result can't be computed; the header shows an error
        // text instead of a grade.
        userWith(Triple(TestParadigm.MT, mapOf(500 to 30.0), loss(30.0, TestParadigm.MT)))
        val error = launch().findViewById<TextView>(R.id.headerErrorTv)
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals("Something went wrong: your result could not be calculated.", error.text.toString())
    }

    @Test
    fun pttDetailsDrawBothEarsAndTheirIssuesLeadToTheTest() {
        // The NaN at 8000 Hz leaves the left ear five plottable points, and it counts as the
        // single issue expected further down.
        userWith(ptt(loss(45.0) + (8000 to Double.NaN), loss(25.0)))
        val activity = launch()
        // Clicking the PTT header opens the HearingInSilenceDialogFragment with the audiogram
        // plot.
        activity.find<PersonalizedPTTFragment>()!!.requireView().performClick()
        settle()
        val dialog = activity.find<HearingInSilenceDialogFragment>()!!.requireView()
        val plot = dialog.findViewById<PTTAudiogramView>(R.id.audiogramPlot)
        // Collects each distinct ARGB value in the drawn plot, so the next line can check that
        // both exact colours were drawn somewhere.
        val pixels = plot.drawn().let { b -> IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }.toSet() }
        assertTrue(0xFF3D7FE0.toInt() in pixels && 0xFFE0453F.toInt() in pixels)
        assertEquals(5, plot.leftEarData.size)
        assertEquals("45 dB", dialog.text(R.id.hearingLossTv))
        // Each switch id is paired with a lambda, so the plot's flag is read fresh after each
        // click rather than captured once.
        for ((switchId, active) in listOf(R.id.leftEarPlotSwitch to { plot.leftEarActive }, R.id.rightEarPlotSwitch to { plot.rightEarActive })) {
            dialog.click(switchId)
            val off = dialog.findViewById<EarSwitchView>(switchId)
            // One click must clear both the plot's ear flag and the switch's checked state.
            assertFalse(active() || off.isChecked)
            // switched off: only the border is tinted, and the label reads on the white behind it
            assertEquals(0, Color.alpha(off.drawn().getPixel(off.width - 6, off.height / 2)))
            // Contrast of at least 3.0 against white is required for the label of a switched-off
            // ear.
            assertTrue(ColorUtils.calculateContrast(off.findViewById<TextView>(R.id.earTypeTv).currentTextColor, Color.WHITE) >= 3.0)
            // A second click turns the ear back on, and both the flag and the switch must follow.
            dialog.click(switchId)
            assertTrue(active() && dialog.findViewById<EarSwitchView>(switchId).isChecked)
        }
        assertEquals(5, dialog.findViewById<RecyclerView>(R.id.hearingGradesRv).adapter!!.itemCount)
        // The inaccurate-results row opens the issues dialog, whose action button must start
        // TestFlowActivity.
        dialog.click(R.id.inaccurateResultsView)
        val issues = activity.find<TestResultIssuesDialogFragment>()!!.requireView()
        assertEquals("1 issue found", issues.text(R.id.issuesCountTv))
        issues.click(R.id.actionBtn)
        assertEquals(TestFlowActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun gradesDialogOpensOnTheUsersGrade() {
        // No tests are submitted, yet the MT header is still clicked below to open the grades
        // dialog.
        userWith()
        val activity = launch()
        // Opens the grades dialog, takes the card whose horizontal centre is nearest the
        // RecyclerView's centre, and dismisses the dialog so that the next call builds it again
        // from current results.
        fun centredCard(): View {
            activity.find<PersonalizedMTFragment>()!!.requireView().performClick()
            settle()
            val dialog = activity.find<HearingGradesDialogFragment>()!!
            val rv = dialog.requireView().findViewById<RecyclerView>(R.id.recyclerView)
            return (0 until rv.childCount).map(rv::getChildAt).minBy { abs((it.left + it.right) / 2 - rv.width / 2) }
                .also { dialog.dismissNow() }
        }
        // Without a result the dialog centres on "Average" and hides the "your grade" marker.
        centredCard().let { assertEquals("Average" to View.INVISIBLE, it.text(R.id.titleTv) to it.findViewById<View>(R.id.yourGradeTv).visibility) }
        // Submits a single left-ear MT run at 55 dB with no year. After settling, the dialog must
        // centre on "Limited" and show the marker.
        runBlocking { MimiCore.testsController.submitTest(mt(55.0).let { listOf(HearingTest.TestRun(EarType.LEFT, it.first, it.second)) }, null) }
        settle()
        centredCard().let { assertEquals("Limited" to View.VISIBLE, it.text(R.id.titleTv) to it.findViewById<View>(R.id.yourGradeTv).visibility) }
    }

    @Test
    fun launcherCardShowsGradeOrTestButtonAndOpensTheTest() {
        // The launcher card is hosted in a plain activity, so any MimiHearingTestActivity seen
        // afterwards comes from the card's own intents.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, MimiHearingTestLauncher()).commitNow()
        settle()
        val root = activity.window.decorView
        root.click(R.id.testEarsBtn)
        assertEquals(MimiHearingTestActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The card observes MimiCore: after an MT result it shows the grade, hides the test button
        // and opens the activity from its overlay instead.
        userWith(mt(40.0))
        settle()
        assertEquals("Average", root.text(R.id.gradeTitle))
        assertEquals(View.INVISIBLE, root.findViewById<View>(R.id.testEarsBtn).visibility)
        root.click(R.id.hearingIdCardOverlay)
        assertEquals(MimiHearingTestActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
