package io.mimi.sdk.hearingtest

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.MutableLiveData
import io.mimi.sdk.common.base.BaseProfileContainerFragment
import io.mimi.sdk.common.base.BaseProfileContainerViewModel
import io.mimi.sdk.core.MimiCore
import io.mimi.sdk.hearingtest.onboarding.OnboardingHearingTestFragment
import io.mimi.sdk.hearingtest.personalized.PersonalizedHearingTestFragment
import io.mimi.sdk.profile.R
import kotlin.reflect.KClass

class MimiHearingTestFragment : BaseProfileContainerFragment(R.layout.fragment_mimi_fullscreen) {
    /**
     * ViewModel associated with this Fragment.
     */
    override val containerViewModel: MimiHearingTestViewModel by activityViewModels()

    /**
     * Must be an id inside fragment_mimi_fullscreen, since child fragments are placed into it.
     */
    override fun getContainerId(): Int = R.id.mimiFullscreenContainer

    /**
     * Supplies the onboarding and personalized fragment classes that the base container chooses
     * between.
     */
    class MimiHearingTestViewModel: BaseProfileContainerViewModel() {
        override var onboardingFragmentClass: KClass<out Fragment> = OnboardingHearingTestFragment::class
        override var personalizedFragmentClass: KClass<out Fragment> = PersonalizedHearingTestFragment::class

    }

    companion object{

        /** Drawable id of the logo shown at the bottom of the result screen instead of the layout's own; 0 keeps it. */
        var bottomLogoDrawable: Int = 0

        /** Re-reads the user, so the container of [fragment]'s activity shows the screen that fits it (onboarding or personalized). */
        fun updateDisplayMode(fragment: Fragment) {
            val containerViewModel by fragment.activityViewModels<MimiHearingTestViewModel>()
            (containerViewModel.user as MutableLiveData).value = MimiCore.userController.mimiUser
        }

        /**
         * Controls whether we show the "Hearing Health Tips" text button
         * within the Hearing Test.
         * Has no state of its own; reads and writes go straight to the shared MimiCore
         * configuration.
         */
        @Deprecated(
            message = "Use central MimiCore configuration",
            replaceWith = ReplaceWith("MimiCore.configuration.showHearingHealthTips", "io.mimi.sdk.core.MimiCore")
        )
        var showHearingTipsButton: Boolean
            get() = MimiCore.configuration.showHearingHealthTips
            set(value) {
                MimiCore.configurationController.setShowHearingHealthTips(value)
            }
    }
}
