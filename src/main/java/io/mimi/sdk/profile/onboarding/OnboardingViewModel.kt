/*
 * Holds the onboarding card lists and a birth-year range, and submits the chosen year of birth to
 * the user controller.
 */
package io.mimi.sdk.profile.onboarding

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.mimi.sdk.common.Card
import io.mimi.sdk.common.base.BaseProfileViewModel
import io.mimi.sdk.common.liveDataWithValue
import io.mimi.sdk.common.runAuthenticated
import io.mimi.sdk.core.MimiCore
import java.util.Calendar

open class OnboardingViewModel : BaseProfileViewModel() {

    open val cards: LiveData<List<Card>> = liveDataWithValue(listOf(Card.CREATE_HEARING_ID, Card.ESTIMATE_HEARING))

    /**
     * Starts with only CREATE_HEARING_ID enabled. setEnabledCard replaces the whole array, so one
     * card is enabled after each call.
     */
    val enabledCards = liveDataWithValue(arrayOf(Card.CREATE_HEARING_ID))

    /**
     * Computed once, at construction. For a current year Y this gives (Y-100, Y-30, Y-10): the
     * oldest, typical and youngest birth years.
     */
    val years = Calendar.getInstance().run {
        val year = get(Calendar.YEAR)
        Triple(
            year - Years.MAX,
            year - Years.AVRG,
            year - Years.MIN,
        )
    }

    /**
     * MutableLiveData.value must be set on the main thread.
     */
    fun setEnabledCard(card: Card) {
        (enabledCards as MutableLiveData<Array<Card>>).value = arrayOf(card)
    }

    suspend fun submitYearOfBirth(year: Int) {
        runAuthenticated {
            MimiCore.userController.submitYearOfBirth(year)
        }
    }
}
