/*
 * Card fragment whose overlay and test button both open the profile screen through the inherited
 * showProfileActivity.
 */
package io.mimi.sdk.profile.onboarding

import android.os.Bundle
import android.widget.Button

import io.mimi.sdk.profile.base.BaseLauncherCardFragment
import io.mimi.sdk.profile.R
import io.mimi.sdk.ux.util.UiUtils

class OnboardingHealthProfileLauncherCardFragment : BaseLauncherCardFragment(R.layout.fragment_onboarding_health_profile_launcher_card) {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Both handlers are attached after super.onActivityCreated, when requireView() returns the
        // inflated card layout.
        UiUtils.onTap(requireView().findViewById(R.id.hearingIdCardOverlay)) {
            showProfileActivity()
        }

        UiUtils.onTap(requireView().findViewById<Button>(R.id.testEarsBtn)) {
            showProfileActivity()
        }
    }
}
