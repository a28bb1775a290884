/*
 * Onboarding card that fills its title and description from fixed string resources. When the start
 * button is tapped, it asks the inherited profile event view model to launch the test flow.
 */
package io.mimi.sdk.hearingtest.onboarding

import android.os.Bundle
import android.view.View
import android.widget.TextView
import io.mimi.sdk.common.base.BaseOnboardingProfileFragment
import io.mimi.sdk.common.base.ProfileEvent
import io.mimi.sdk.profile.R

class OnboardingHearingTestFragment : BaseOnboardingProfileFragment(R.layout.fragment_hearing_test_onboarding) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.titleTv).setText(R.string.ht_ever_wondered)
        requireView().findViewById<TextView>(R.id.descriptionTv).setText(R.string.ht_take_a)
        view.findViewById<View>(R.id.startTestBtn).onTapT { profileEventViewModel.launch(ProfileEvent.TEST_FLOW) }
    }

    override val lastCardOffset: Int = 1
}
