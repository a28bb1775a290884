/*
 * Launcher card fragment in which both the card overlay and the test-ears button open the hearing
 * test through the inherited showHTActivity.
 */
package io.mimi.sdk.hearingtest.onboarding

import android.os.Bundle
import android.view.View
import android.widget.Button
import io.mimi.sdk.profile.R
import io.mimi.sdk.profile.base.BaseLauncherCardFragment
import io.mimi.sdk.ux.util.UiUtils

class OnboardingHearingTestLauncherCardFragment : BaseLauncherCardFragment(R.layout.fragment_onboarding_hearing_test_launcher_card) {

    /**
     * requireView() is valid here because onActivityCreated runs after the fragment's view has
     * been created.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // A tap anywhere on the overlay behaves the same as the button.
        UiUtils.onTap(requireView().findViewById<View>(R.id.hearingIdCardOverlay)) {
            showHTActivity()
        }

        UiUtils.onTap(requireView().findViewById<Button>(R.id.testEarsBtn)) {
            showHTActivity()
        }
    }
}
