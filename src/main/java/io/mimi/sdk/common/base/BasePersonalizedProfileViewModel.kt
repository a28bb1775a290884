/*
 * Profile view model that holds the user's hearing tests in LiveData and derives the latest test,
 * its date, its results and the email verification state from them. tests is seeded from the tests
 * controller and is reset by a listener that init registers and onCleared removes, so every load,
 * submit and delete pushes a fresh list. lastTest, lastTestDate and latestTestResults recompute
 * from that list, and lastTestAndUser joins user with lastTest. Progress of loading the results is
 * reported through gradeLoadingState.
 */
package io.mimi.sdk.common.base

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import io.mimi.sdk.common.LoadState
import io.mimi.sdk.common.liveDataWithValue
import io.mimi.sdk.core.MimiCore
import io.mimi.sdk.core.MimiCoreException
import io.mimi.sdk.core.controller.TestsControllerListener
import io.mimi.sdk.core.model.MimiUser
import io.mimi.sdk.core.model.tests.HearingTest
import io.mimi.sdk.core.model.tests.MimiTestResults
import java.util.Date
import kotlinx.coroutines.Dispatchers

abstract class BasePersonalizedProfileViewModel : BaseProfileViewModel() {

    /**
     * Cast to MutableLiveData so that refreshTests can replace the list.
     */
    private val tests = liveDataWithValue(MimiCore.testsController.tests()) as MutableLiveData<List<HearingTest>>

    /**
     * Tests without a timestamp rank as Long.MIN_VALUE, so they win only when no test has one; an
     * empty list yields null.
     */
    val lastTest: LiveData<HearingTest?> = tests.map { it.maxByOrNull { test -> test.timestamp() ?: Long.MIN_VALUE } }

    val yearOfBirth by lazy { user.map { it?.yearOfBirth } }

    val lastTestDate = lastTest.map { it?.timestamp()?.let { Date(it) } }

    /**
     * Whichever source changes, the pair is rebuilt with the other source's current value, which
     * may still be null.
     */
    val lastTestAndUser = MediatorLiveData<Pair<MimiUser?, HearingTest?>>().apply {
        addSource(user) { value = it to lastTest.value }
        addSource(lastTest) { value = user.value to it }
    }

    val gradeLoadingState = MutableLiveData(LoadState.NONE)
    /**
     * Results of the most recent test; loading progress is reported through [gradeLoadingState].
     */
    val latestTestResults = tests.switchMap { tests ->
        liveData<MimiTestResults?> {
            try {
                // latest is non-null whenever the list is non-empty; the results themselves come
                // from the controller, not from this test.
                val latest = tests.sortedBy { it.timestamp() }.lastOrNull()
                if (latest != null) {
                    gradeLoadingState.postValue(LoadState.LOADING)
                    emit(MimiCore.testsController.latestTestResults())
                    gradeLoadingState.postValue(LoadState.LOADED)
                } else {
                    emit(null)
                    gradeLoadingState.postValue(LoadState.NONE)
                }
            } catch (e: Exception) {
                // Any exception sets FAILED and emits null, so observers do not keep the previous
                // results.
                log.e(e)
                gradeLoadingState.postValue(LoadState.FAILED)
                emit(null)
            }
        }
    }

    private val testsListener = object : TestsControllerListener {

        override fun didLoad(test: List<HearingTest>) = refreshTests()
        override fun didSubmit(test: HearingTest) = refreshTests()
        override fun didDelete(test: HearingTest) = refreshTests()
    }

    /**
     * Sets value directly, which LiveData allows only on the main thread.
     */
    private fun refreshTests() {
        tests.value = MimiCore.testsController.tests()
    }

    init {
        MimiCore.testsController.addListener(testsListener)
    }

    val pendingEmailVerification = user.switchMap {
        liveData(Dispatchers.IO) {
            // A user with no pending verification emits false without a refresh; a null user falls
            // through to the refresh and counts as pending.
            if (it != null && !it.hasPendingVerification()) {
                emit(false)
                return@liveData
            }
            refreshUser()
            emit(it?.hasPendingVerification() ?: true)
        }
    }

    override fun onCleared() {
        super.onCleared()
        MimiCore.testsController.removeListener(testsListener)
    }

    internal fun resetHearingId() {
        MimiCore.authController.logOut()
        MimiCore.processingController.resetParams()
    }

    /**
     * Refreshes only when a user exists. MimiCoreException is logged and swallowed, while other
     * exceptions propagate.
     */
    suspend fun refreshUser() {
        try {
            MimiCore.userController.mimiUser?.let { MimiCore.userController.refreshUser() }
        } catch (e: MimiCoreException) {
            log.i("could not refresh user", e)
        }
    }
}


/**
 * True when any run's results map has "mt" under "testType".
 */
private fun HearingTest.isMt() = runs.find { it.results["testType"] == "mt" } != null
