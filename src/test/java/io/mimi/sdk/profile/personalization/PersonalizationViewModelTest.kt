/*
 * Checks PersonalizationViewModel through its cards and grade LiveData while the signed-in user
 * and their submitted tests change in MimiCore. Each test builds the model, attaches observers
 * with observed(), then changes MimiCore through helpers and settle() before it reads cards.value
 * or grade.value. Card lists are compared whole, so order counts, and in every expected list the
 * grade card, when present, comes last.
 */
package io.mimi.sdk.profile.personalization

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import org.robolectric.RobolectricTestRunner
import io.mimi.sdk.common.Card.*
import io.mimi.sdk.core.MimiCore
import io.mimi.sdk.core.model.config.TestParadigm
import io.mimi.sdk.core.model.tests.HearingTest
import io.mimi.sdk.core.model.tests.MimiTestResults.EarType
import io.mimi.sdk.hearingtest.result.HearingGrade
import io.mimi.sdk.profile.anonymousWithYear
import io.mimi.sdk.profile.settle
import io.mimi.sdk.profile.submitMtTest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(RobolectricTestRunner::class)
class PersonalizationViewModelTest {

    /**
     * Keeps no-op observers on cards and grade for the whole test, so both LiveData stay active,
     * then calls settle(). It returns the same model so it can be chained onto construction.
     */
    private fun PersonalizationViewModel.observed() = also { cards.observeForever {}; grade.observeForever {}; settle() }

    @Test
    fun cardsFollowUserThenTestsThenGrade() {
        val vm = PersonalizationViewModel(showHearingGradeCard = true).observed()
        anonymousWithYear()
        settle()
        // The user is anonymous with a year of birth and has no tests yet. The grade card is
        // listed because showHearingGradeCard is true.
        assertEquals(listOf(REGISTER, COMPLETE_HEARING_ID, YOUR_HEARING_ID, LOG_OUT, HEARING_TEST_GRADE), vm.cards.value)
        // Once an MT test exists, the register and complete cards give way to save, log-in and
        // refresh cards.
        submitMtTest(55.0, 40.0)
        settle()
        // the skeleton stays until the screen has drawn the grade (updateHearingGradeState(LOADED))
        assertEquals(listOf(SAVE_HEARING_ID, LOG_IN, REFRESH_HEARING_ID, YOUR_HEARING_ID, LOG_OUT, HEARING_TEST_GRADE_SKELETON), vm.cards.value)
        // runBlocking waits for the suspending signUp to finish before settle().
        runBlocking { MimiCore.authController.signUp("bo@example.com", "secret1") }
        settle()
        // signing up begins a session: the tests are loaded again for the registered, still unverified user
        assertEquals(listOf(REFRESH_HEARING_ID, VERIFY_EMAIL, YOUR_ACCOUNT, YOUR_HEARING_ID, LOG_OUT, HEARING_TEST_GRADE_SKELETON), vm.cards.value)
    }

    @Test
    fun registeredUserWithoutTestIsAskedToCompleteHearingId() {
        // The user is registered before the model exists, so the very first cards value is already
        // the one for a registered user without a test.
        runBlocking { MimiCore.authController.signUp("bo@example.com", "secret1") }
        val vm = PersonalizationViewModel(showHearingGradeCard = true).observed()
        assertEquals(COMPLETE_HEARING_ID, vm.cards.value!!.first())
    }

    @Test
    fun clearedModelNoLongerFollowsTheUser() {
        val store = ViewModelStore()
        // Built through a ViewModelStore so that store.clear() runs the model's onCleared.
        // NewInstanceFactory uses the no-argument constructor, so showHearingGradeCard keeps its
        // default.
        val vm = ViewModelProvider(store, ViewModelProvider.NewInstanceFactory())[PersonalizationViewModel::class.java].observed()
        val before = vm.cards.value
        store.clear()
        anonymousWithYear()
        settle()
        // The observer is still attached, yet a user change after clearing must leave cards as
        // they were.
        assertEquals(before, vm.cards.value)
    }

    @Test
    fun gradeIsTheBetterEarOfTheLatestMtTest() {
        anonymousWithYear()
        // Two MT tests are submitted and only the later one (55.0, 40.0) counts. The grade comes
        // from the better of its two ears, which must give AVERAGE.
        submitMtTest(70.0, 70.0)
        submitMtTest(55.0, 40.0)
        val vm = PersonalizationViewModel(showHearingGradeCard = true).observed()
        assertEquals(HearingGrade.AVERAGE, vm.grade.value)
    }

    @Test
    fun noGradeWithoutMtTestAndNoGradeCardWhenTurnedOff() {
        anonymousWithYear()
        runBlocking {
            // Only a PTT run is submitted, so there is no MT test to grade from.
            MimiCore.testsController.submitTest(listOf(HearingTest.TestRun(EarType.LEFT, TestParadigm.PTT, mapOf(1000 to 20.0))), null)
        }
        val vm = PersonalizationViewModel(showHearingGradeCard = false).observed()
        assertNull(vm.grade.value)
        // With showHearingGradeCard false, no grade card appears, not even a skeleton.
        assertEquals(listOf(SAVE_HEARING_ID, LOG_IN, REFRESH_HEARING_ID), vm.cards.value)
    }
}
