/*
 * Runs MimiProfileActivity under Robolectric against MimiCore state set up through its
 * controllers. It covers onboarding versus personalization, which Card layouts are visible for
 * anonymous and registered users, the auth and account links, log-out, the grade card and sound
 * personalization. idle only drains the main looper, while settle also sleeps in real time so the
 * debounced card list can update. cards() turns the screen into a set of Card values that tests
 * compare as sets.
 */
package io.mimi.sdk.profile

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.NumberPicker
import android.widget.SeekBar
import android.widget.TextView
import android.widget.ToggleButton
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.model.KeyPath
import org.robolectric.RobolectricTestRunner
import io.mimi.sdk.common.Card
import io.mimi.sdk.common.Card.*
import io.mimi.sdk.core.MimiCore
import io.mimi.sdk.core.model.config.TestParadigm
import io.mimi.sdk.core.model.processing.ProcessingParameter
import io.mimi.sdk.core.model.tests.HearingTest
import io.mimi.sdk.core.model.tests.MimiTestResults.EarType
import io.mimi.sdk.hearingtest.result.HearingGradesDialogFragment
import io.mimi.sdk.profile.onboarding.OnboardingProfileFragment
import io.mimi.sdk.profile.personalization.PersonalizationProfileFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Shared by the profile tests: users and tests go into MimiCore through its controllers. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Lets the card list's debounce (100 ms on another dispatcher) reach the main looper. */
fun settle() = repeat(3) { Thread.sleep(150); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)) }

/**
 * Tests call it before launch when they need a user with a year of birth already stored.
 */
fun anonymousWithYear() = runBlocking {
    MimiCore.authController.authenticateAnonymously()
    MimiCore.userController.submitYearOfBirth(1980)
}

/** An MT test whose ears lose [lossDb] dB at every frequency. */
fun submitMtTest(vararg lossDb: Double) = runBlocking {
    // The first value is the left ear and every later value the right; submitMtTest(30.0, 30.0)
    // gives both ears 30 dB at all four MT frequencies.
    MimiCore.testsController.submitTest(lossDb.mapIndexed { i, loss ->
        HearingTest.TestRun(if (i == 0) EarType.LEFT else EarType.RIGHT, TestParadigm.MT, listOf(500, 1000, 2000, 4000).associateWith { loss })
    }, null)
}

@RunWith(RobolectricTestRunner::class)
class MimiProfileActivityTest {

    /**
     * settle after setup lets the debounced card list reach its first state before any assertion.
     */
    private fun launch(): FragmentActivity = Robolectric.buildActivity(MimiProfileActivity::class.java).setup().get().also { settle() }

    /**
     * Looks only at top-level fragments and their direct children. singleOrNull returns null both
     * when none match and when several do.
     */
    private inline fun <reified F : Fragment> FragmentActivity.shown(): F? =
        supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }.filterIsInstance<F>().singleOrNull()

    /**
     * A Card counts only if its layout is in the window and VISIBLE; a missing layout compares
     * null with VISIBLE and is left out.
     */
    private fun FragmentActivity.cards() = Card.values().filter { findViewById<View>(it.layoutId)?.visibility == View.VISIBLE }.toSet()

    private fun FragmentActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        // Idles without sleeping, so tests that need the debounced card list call settle after
        // clicking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    }

    /**
     * Searches the whole subtree recursively, for text views that may be nested anywhere inside
     * the window.
     */
    private fun View.hasText(text: String): Boolean =
        (this is TextView && this.text.toString() == text) || (this is ViewGroup && (0 until childCount).any { getChildAt(it).hasText(text) })

    @Test
    fun noUserShowsOnboarding() {
        // With no user in MimiCore, onboarding is shown and personalization is not.
        val activity = launch()
        assertNotNull(activity.shown<OnboardingProfileFragment>())
        assertNull(activity.shown<PersonalizationProfileFragment>())
    }

    @Test
    fun choosingYearOfBirthShowsPersonalization() {
        val activity = launch()
        // Setting the picker's value before clicking estimate makes 1975 the submitted year.
        activity.findViewById<NumberPicker>(R.id.yearPicker).value = 1975
        activity.click(R.id.estimateBtn)
        settle()
        assertEquals(1975, MimiCore.userController.mimiUser?.yearOfBirth)
        assertNotNull(activity.shown<PersonalizationProfileFragment>())
        assertEquals("1975", activity.findViewById<TextView>(R.id.yearOfBirth).text.toString())
    }

    @Test
    fun anonymousUserCardsFollowTests() {
        anonymousWithYear()
        val activity = launch()
        // Subtracting userAndGradeCards leaves only the cards that follow the tests: before any
        // result they are REGISTER and COMPLETE_HEARING_ID.
        assertEquals(setOf(REGISTER, COMPLETE_HEARING_ID), activity.cards() - userAndGradeCards)
        submitMtTest(30.0, 30.0)
        settle()
        // After an MT result of 30 dB in both ears, the test cards change to SAVE_HEARING_ID,
        // LOG_IN and REFRESH_HEARING_ID.
        assertEquals(setOf(SAVE_HEARING_ID, LOG_IN, REFRESH_HEARING_ID), activity.cards() - userAndGradeCards)
    }

    @Test
    fun registeredUserSeesAccountCardsAndVerifyEmailWhilePending() {
        // A signed-up user starts with email verification pending, so VERIFY_EMAIL shows alongside
        // the account cards.
        runBlocking { MimiCore.authController.signUp("ann@example.com", "secret1") }
        val activity = launch()
        assertTrue(activity.cards().containsAll(setOf(VERIFY_EMAIL, YOUR_ACCOUNT, YOUR_HEARING_ID, LOG_OUT)))
        assertEquals("ann@example.com", activity.findViewById<TextView>(R.id.emailView).text.toString())
        MimiCore.userController.verifyEmail()
        settle()
        // After verification VERIFY_EMAIL must be gone; COMPLETE_HEARING_ID and HEARING_TEST_GRADE
        // are kept out of this comparison.
        assertEquals(setOf(YOUR_ACCOUNT, YOUR_HEARING_ID, LOG_OUT), activity.cards() - setOf(COMPLETE_HEARING_ID, HEARING_TEST_GRADE))
    }

    @Test
    fun logInAndSignUpOpenAuthFlows() {
        anonymousWithYear()
        val activity = launch()
        // Each button must add its auth fragment under its own tag, "login" or "sign_up".
        activity.click(R.id.registerLogInBtn)
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("login"))
        activity.click(R.id.registerSignUpBtn)
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("sign_up"))
    }

    @Test
    fun manageAccountOpensAccountUrl() {
        runBlocking { MimiCore.authController.signUp("ann@example.com", "secret1") }
        val activity = launch()
        activity.click(R.id.manageAccountBtn)
        // The started intent's data must equal the URL that userController gives for managing the
        // account.
        assertEquals(MimiCore.userController.manageAccountUrl(), shadowOf(activity).nextStartedActivity.data)
    }

    @Test
    fun logOutAsksThenResetsAndShowsOnboarding() {
        anonymousWithYear()
        val activity = launch()
        activity.click(R.id.logOutCard)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The user still exists while the dialog waits; only its positive button clears the user
        // and brings back onboarding.
        assertNotNull(MimiCore.userController.mimiUser)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        assertNull(MimiCore.userController.mimiUser)
        assertNotNull(activity.shown<OnboardingProfileFragment>())
    }

    @Test
    fun gradeCardOpensGradesDialog() {
        anonymousWithYear()
        // MT at 40 dB in both ears grades as average, so the average bubble shows its selected
        // image.
        submitMtTest(40.0, 40.0)
        val activity = launch()
        assertTrue(HEARING_TEST_GRADE in activity.cards())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.averageGradeView).findViewById<View>(R.id.selectedIv).visibility)
        // the other grades' bubbles have the layer that takes their grade colour
        val unselected = activity.findViewById<View>(R.id.limitedGradeView).findViewById<LottieAnimationView>(R.id.defaultIv)
        // Exactly one layer in the unselected bubble's animation matches this key path.
        assertEquals(1, unselected.resolveKeyPath(KeyPath("COLORCHANGEBubbleUnselected", "COLORCHANGEBubbleUnselected", "Fill 1")).size)
        activity.click(R.id.hearingTestGradeCard)
        assertNotNull(activity.shown<HearingGradesDialogFragment>())
    }

    @Test
    fun soundPersonalizationWritesParametersAndRestoresOnFailure() {
        anonymousWithYear()
        val activity = launch()
        val toggle = activity.findViewById<ToggleButton>(R.id.personalizationSwitch)
        val seekBar = activity.findViewById<SeekBar>(R.id.personalizationSeekBar)
        toggle.performClick()
        // Calls the listener with fromUser true, as a drag would; setting progress from code
        // reports fromUser false.
        shadowOf(seekBar).onSeekBarChangeListener.onProgressChanged(seekBar, 70, true)
        idle()
        val processing = MimiCore.processingController
        runBlocking {
            assertEquals(true, processing.getParameter(ProcessingParameter.IsEnabled::class).value)
            // Progress 70 out of the bar's range is written as an intensity of 0.7.
            assertEquals(0.7, processing.getParameter(ProcessingParameter.Intensity::class).value, 1e-9)
        }
        // With the device disconnected, the next write fails.
        processing.deviceConnected = false
        seekBar.progress = 20
        shadowOf(seekBar).onSeekBarChangeListener.onProgressChanged(seekBar, 20, true)
        idle()
        // After the failure the bar is set back to the last value that was written, and the
        // failure text appears somewhere in the window.
        assertEquals(70, seekBar.progress)
        assertTrue(activity.window.decorView.hasText(activity.getString(R.string.sound_personalization_failed)))
    }

    /**
     * Cards left out of the anonymous comparisons, so those tests compare only the cards that
     * change with the user's tests.
     */
    private val userAndGradeCards = setOf(YOUR_HEARING_ID, LOG_OUT, HEARING_TEST_GRADE, HEARING_TEST_GRADE_SKELETON)
}
