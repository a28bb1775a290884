/*
 * Card fragment whose full-bleed animation and create button both open the profile screen through
 * the inherited showProfileActivity, wired once the view exists.
 */
package io.mimi.sdk.profile.onboarding

import android.os.Bundle
import android.widget.Button

import com.airbnb.lottie.LottieAnimationView

import io.mimi.sdk.profile.base.BaseLauncherCardFragment
import io.mimi.sdk.profile.R
import io.mimi.sdk.ux.util.UiUtils

class OnboardingProfileLauncherCardFragment : BaseLauncherCardFragment(R.layout.fragment_onboarding_profile_launcher_card) {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The animation view itself is the tap target, so a tap anywhere on the full-bleed
        // foreground acts like the button.
        UiUtils.onTap(requireView().findViewById<LottieAnimationView>(R.id.fullbleedFg)) {
            showProfileActivity()
        }

        UiUtils.onTap(requireView().findViewById<Button>(R.id.createHearingIdBtn)) {
            showProfileActivity()
        }
    }
}
