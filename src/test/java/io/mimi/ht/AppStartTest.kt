/*
 * Robolectric tests of the app's start path. The splash routes to the consent screen until the
 * privacy policy is accepted, and straight to main after that. The consent screen's two rows
 * toggle, open their legal sheets and gate the next button. Each test first clears the app
 * singletons, and idle drains the main looper after every click, so posted work runs before the
 * assertions.
 */
package io.mimi.ht

import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import org.robolectric.RobolectricTestRunner
import io.mimi.ht.legal.LegalDialogFragment
import io.mimi.ht.legal.PrivacyPolicyDialogFragment
import io.mimi.ht.legal.TermsOfUseDialogFragment
import io.mimi.ht.privacypolicy.AcceptPrivacyPolicyUseCase
import io.mimi.ht.privacypolicy.HasAcceptedPrivacyPolicyUseCase
import io.mimi.ht.privacypolicy.PrivacyPolicyConsentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Runs every task already due on the paused main looper; MainActivityTest uses it as well.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** The singletons outlive Robolectric's per-test Application (and its locale). */
fun resetSingletons() = listOf(PartnerHelper, Analytics).forEach {
    // Uses reflection, bypassing visibility, to write null into the instance field declared in
    // SingletonHolder on each listed object.
    SingletonHolder::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(it, null)
}

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Before
    fun setUp() = resetSingletons()

    private fun startSplash(): String? {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        idle()
        // The splash must finish itself; the return value is the class name of the activity it
        // started, or null if it started none.
        assertTrue(splash.isFinishing)
        return shadowOf(splash).nextStartedActivity?.component?.className
    }

    @Test
    fun firstStartGoesFromSplashToConsent() {
        assertEquals(PrivacyPolicyConsentActivity::class.java.name, startSplash())
    }

    @Test
    fun secondStartGoesStraightToMain() {
        // Stores the acceptance beforehand, so the splash sees a returning user.
        AcceptPrivacyPolicyUseCase(ApplicationProvider.getApplicationContext<android.content.Context>()).invoke()
        assertEquals(MainActivity::class.java.name, startSplash())
    }

    @Test
    fun consentTogglesOpensSheetsAndContinues() {
        val a = Robolectric.buildActivity(PrivacyPolicyConsentActivity::class.java).setup().get()
        val next = a.findViewById<Button>(R.id.nextBtn)
        val rows = listOf(
            listOf(R.id.acceptPrivacyPolicyCheckbox, R.id.acceptPrivacyPolicyContainer, R.id.acceptPrivacyPolicyTv),
            listOf(R.id.acceptTermsOfUseCheckbox, R.id.acceptTermsOfUseContainer, R.id.acceptTermsOfUseTv)
        )
        val sheets = listOf(PrivacyPolicyDialogFragment::class.java to R.string.privacy_policy_heading,
            TermsOfUseDialogFragment::class.java to R.string.terms_heading)
        // For each row, clicking the checkbox, its container or its text toggles the box each
        // time, and with only that one box ticked, next stays disabled.
        rows.forEachIndexed { i, ids ->
            val box = a.findViewById<CheckBox>(ids[0])
            for (id in ids) {
                a.findViewById<View>(id).performClick(); idle()
                assertTrue(box.isChecked)
                assertFalse(next.isEnabled)
                a.findViewById<View>(id).performClick(); idle()
                assertFalse(box.isChecked)
            }
            // a tap on the link: the span's callback, then the view's click
            val tv = a.findViewById<TextView>(ids[2])
            (tv.text as Spanned).getSpans(0, tv.text.length, ClickableSpan::class.java).single().onClick(tv)
            tv.performClick(); idle()
            // Opening the link must not tick the box, even though the text view also received a
            // click.
            assertFalse(box.isChecked)
            val sheet = a.supportFragmentManager.fragments.filterIsInstance<LegalDialogFragment>().single()
            assertEquals(sheets[i].first, sheet.javaClass)
            val view = sheet.requireView()
            val sheetFrame = sheet.requireDialog().findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
            // The bottom sheet frame must take its parent's full height.
            assertEquals((sheetFrame.parent as View).height, sheetFrame.height)
            assertEquals(a.getString(sheets[i].second), view.findViewById<TextView>(R.id.headerTv).text)
            view.findViewById<View>(R.id.closeBtn).performClick(); idle()
            // Close must remove the sheet fragment entirely, not just hide it.
            assertTrue(a.supportFragmentManager.fragments.none { it is LegalDialogFragment })
        }
        a.findViewById<View>(R.id.acceptPrivacyPolicyCheckbox).performClick(); idle()
        assertFalse(next.isEnabled)
        // Ticking the second box through its container is the step that enables next.
        a.findViewById<View>(R.id.acceptTermsOfUseContainer).performClick(); idle()
        assertTrue(next.isEnabled)
        // Acceptance is stored only when next is tapped, not when both boxes are ticked.
        assertFalse(HasAcceptedPrivacyPolicyUseCase(a).invoke())
        next.performClick(); idle()
        assertTrue(HasAcceptedPrivacyPolicyUseCase(a).invoke())
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
        assertTrue(a.isFinishing)
    }
}
