/*
 * Shows the onboarding card that launches the hearing test: tapping either the card's overlay view
 * or its test-ears button calls showHTActivity, which the BaseCardFragment base class provides.
 */
package io.mimi.sdk.hearingtest.onboarding

import android.os.Bundle
import android.view.View
import android.widget.Button
import io.mimi.sdk.profile.R
import io.mimi.sdk.profile.base.BaseCardFragment
import io.mimi.sdk.ux.util.UiUtils

class OnboardingHearingTestCardFragment : BaseCardFragment() {

	override val layoutId = R.layout.fragment_onboarding_hearing_test_launcher_card

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)

		// Both tap targets share one handler, so either one opens the same screen.
		UiUtils.onTap(requireView().findViewById<View>(R.id.hearingIdCardOverlay), ::showHTActivity)
		UiUtils.onTap(requireView().findViewById<Button>(R.id.testEarsBtn), ::showHTActivity)
	}
}
