/*
 * Declares an onboarding view model that adds nothing to its base class.
 */
package io.mimi.sdk.profile.onboarding

import io.mimi.sdk.common.base.BasePersonalizedProfileViewModel

internal class OnboardingProfileViewModel : BasePersonalizedProfileViewModel()
