/*
 * Sets up the hearing test launcher card for the shared profile container base: the card container
 * layout, the id of the view that holds child fragments, and a view model that names the
 * onboarding and personalized card fragment classes.
 */
package io.mimi.sdk.hearingtest

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import io.mimi.sdk.common.base.BaseProfileContainerFragment
import io.mimi.sdk.common.base.BaseProfileContainerViewModel
import io.mimi.sdk.hearingtest.onboarding.OnboardingHearingTestLauncherCardFragment
import io.mimi.sdk.hearingtest.personalized.PersonalizedHearingTestLauncherCardFragment
import io.mimi.sdk.profile.R
import kotlin.reflect.KClass

class MimiHearingTestLauncher : BaseProfileContainerFragment(R.layout.fragment_ht_launcher_card_container) {

    /**
     * ViewModel associated with this Fragment.
     */
    override val containerViewModel: MimiHearingTestLauncherViewModel by activityViewModels()

    override fun getContainerId() = R.id.mimiHTLauncherCardContainer

    /**
     * activityViewModels scopes this view model to the hosting activity, so fragments of that
     * activity share one instance.
     */
    class MimiHearingTestLauncherViewModel : BaseProfileContainerViewModel() {

        override var onboardingFragmentClass: KClass<out Fragment> = OnboardingHearingTestLauncherCardFragment::class
        override var personalizedFragmentClass: KClass<out Fragment> = PersonalizedHearingTestLauncherCardFragment::class

    }
}
