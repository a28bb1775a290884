/*
 * Onboarding card whose title and create-hearing-ID button both open the profile screen through
 * the base class helper.
 */
package io.mimi.sdk.profile.onboarding

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import io.mimi.sdk.profile.R
import io.mimi.sdk.profile.base.BaseCardFragment
import io.mimi.sdk.ux.util.UiUtils.onTap

internal class OnboardingProfileCardFragment : BaseCardFragment() {

    override val layoutId = R.layout.fragment_onboarding_profile_launcher_card

    /**
     * Listeners are attached here because the view exists by this point, and requireView would
     * throw without it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<TextView>(R.id.titleView).onTap {
            showProfileActivity()
        }
        requireView().findViewById<Button>(R.id.createHearingIdBtn).onTap {
            showProfileActivity()
        }
    }
}
