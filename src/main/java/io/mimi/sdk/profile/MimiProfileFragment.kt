/*
 * Hosts the profile screens in one container and names the fragment class for each stage. The base
 * container fragment and view model decide which of the two classes is placed in the container.
 */
package io.mimi.sdk.profile

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import io.mimi.sdk.common.base.BaseProfileContainerFragment
import io.mimi.sdk.common.base.BaseProfileContainerViewModel
import io.mimi.sdk.profile.onboarding.OnboardingProfileFragment
import io.mimi.sdk.profile.personalization.PersonalizationProfileFragment
import kotlin.reflect.KClass

/**
 * Shows OnboardingProfileFragment until the user is past onboarding, PersonalizationProfileFragment after.
 */
class MimiProfileFragment : BaseProfileContainerFragment(R.layout.fragment_mimi_fullscreen) {

    /**
     * activityViewModels scopes the view model to the host activity, so it outlives this fragment
     * and is shared with the activity's other fragments.
     */
    override val containerViewModel: MimiProfileViewModel by activityViewModels()

    /**
     * The view in fragment_mimi_fullscreen that receives the chosen profile screen.
     */
    override fun getContainerId(): Int = R.id.mimiFullscreenContainer

    class MimiProfileViewModel : BaseProfileContainerViewModel() {
        override var onboardingFragmentClass: KClass<out Fragment> = OnboardingProfileFragment::class
        override var personalizedFragmentClass: KClass<out Fragment> = PersonalizationProfileFragment::class
    }

    /**
     * Held in the companion object, so the flag is process-wide and shared by every instance of
     * this fragment.
     */
    companion object {

        /**
         * Whether the personalization screen lists the hearing grade card.
         */
        var showHearingGradesCard: Boolean = true
    }
}
