/*
 * Picks which profile screen class to show from the inherited user LiveData. Once the user counts
 * as past onboarding it is the personalized class, otherwise the onboarding class.
 */
package io.mimi.sdk.common.base

import androidx.annotation.MainThread
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import kotlin.reflect.KClass

@MainThread
abstract class BaseProfileContainerViewModel : BaseProfileViewModel() {

    internal abstract var onboardingFragmentClass: KClass<out Fragment>
    internal abstract var personalizedFragmentClass: KClass<out Fragment>

    // past onboarding if user is logged in & not anonymous or if already known year of birth
    val pastOnboarding: LiveData<Boolean> = user.map { user ->
        (user != null && !user.anonymous) || user?.yearOfBirth != null
    }

    /**
     * The two class properties are read each time pastOnboarding emits, so a later change to them
     * only shows after the next user update.
     */
    val currentFragmentClass: LiveData<KClass<out Fragment>> = pastOnboarding.map { pastOnboarding ->
        if (pastOnboarding) {
            personalizedFragmentClass
        } else {
            onboardingFragmentClass
        }
    }
}
