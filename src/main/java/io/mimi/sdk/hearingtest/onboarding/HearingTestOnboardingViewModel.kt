/*
 * Supplies onboarding with a fixed card list that holds only the create-hearing-id card.
 */
package io.mimi.sdk.hearingtest.onboarding

import androidx.lifecycle.LiveData
import io.mimi.sdk.common.Card
import io.mimi.sdk.common.liveDataWithValue
import io.mimi.sdk.profile.onboarding.OnboardingViewModel

class HearingTestOnboardingViewModel : OnboardingViewModel() {
  override val cards: LiveData<List<Card>> = liveDataWithValue(listOf(Card.CREATE_HEARING_ID))
}
