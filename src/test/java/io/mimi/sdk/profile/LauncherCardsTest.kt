/*
 * Hosts each launcher or profile card fragment in its own fresh FragmentActivity, clicks the view
 * that should lead to the profile, and expects the next started intent to target
 * MimiProfileActivity. No user is created, so each card shows the state MimiCore starts in. idle
 * comes from MimiProfileActivityTest in the same package.
 */
package io.mimi.sdk.profile

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.robolectric.RobolectricTestRunner
import io.mimi.sdk.profile.onboarding.OnboardingHealthProfileLauncherCardFragment
import io.mimi.sdk.profile.onboarding.OnboardingProfileCardFragment
import io.mimi.sdk.profile.onboarding.OnboardingProfileLauncherCardFragment
import io.mimi.sdk.profile.personalization.PersonalizedProfileCardFragment
import io.mimi.sdk.profile.personalized.PersonalizedHealthProfileLauncherCardFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LauncherCardsTest {

    @Test
    fun eachLauncherCardOpensProfileActivity() {
        // Each entry pairs a card constructor with the id to click; two cards share
        // createHearingIdBtn.
        listOf<Pair<() -> Fragment, Int>>(
            ::OnboardingProfileLauncherCardFragment to R.id.createHearingIdBtn,
            ::OnboardingHealthProfileLauncherCardFragment to R.id.testEarsBtn,
            ::PersonalizedHealthProfileLauncherCardFragment to R.id.hearingIdCardOverlay,
            ::OnboardingProfileCardFragment to R.id.createHearingIdBtn,
            ::PersonalizedProfileCardFragment to R.id.titleView,
        ).forEach { (card, buttonId) ->
            val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            // The card is built after its activity, so every card starts in an activity of its own
            // with no earlier intents.
            val fragment = card()
            activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
            // idle runs pending main-looper work without sleeping, which is enough for the view to
            // be ready to click.
            idle()
            fragment.requireView().findViewById<View>(buttonId).performClick()
            // The card's class name is used as the failure message, so a failing case names its
            // card.
            assertEquals(fragment.javaClass.simpleName, MimiProfileActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        }
    }
}
