/*
 * Builds the ordered list of profile cards and the hearing grade for the personalization screen,
 * kept current by MimiCore user and test listeners registered in init. Each listener rewrites one
 * card group (test, user, grade or other) and then calls refreshCards, which debounces and
 * publishes all groups joined in that order on the main thread. The tests LiveData is reloaded
 * from the tests controller on every test event, and lastTestWithInsights switches on it to fetch
 * insights for the newest "mt" test. That fetch sets the grade card state and the showError flag.
 * onCleared removes both listeners.
 */
package io.mimi.sdk.profile.personalization

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import io.mimi.sdk.common.Card
import io.mimi.sdk.common.base.BaseProfileViewModel
import io.mimi.sdk.common.liveDataWithValue
import io.mimi.sdk.core.MimiCore
import io.mimi.sdk.core.MimiCoreException
import io.mimi.sdk.core.controller.TestsControllerListener
import io.mimi.sdk.core.controller.UserControllerListener
import io.mimi.sdk.core.model.MimiUser
import io.mimi.sdk.core.model.tests.HearingTest
import io.mimi.sdk.core.model.tests.Insights
import io.mimi.sdk.hearingtest.MimiHearingTestFragment
import io.mimi.sdk.hearingtest.result.HearingGrade
import io.mimi.sdk.profile.MimiProfileFragment
import io.mimi.sdk.profile.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Date

/**
 * True when at least one run of the test has a "testType" result equal to "mt"; the runs' order
 * does not matter.
 */
private fun HearingTest.isMt(): Boolean {
    return runs.firstOrNull { it.results["testType"] == "mt" } != null
}

open class PersonalizationViewModel(
    private val showHearingGradeCard: Boolean = MimiProfileFragment.showHearingGradesCard,
) : BaseProfileViewModel() {

    /**
     * The pending debounced publish; each refreshCards call cancels it and stores a new one, so
     * only the most recent request writes cards.
     */
    private var cardRefreshJob: Job? = null

    /**
     * Load state of the grade insights: only LOADING maps to the skeleton card, and the other
     * three states all show the grade card.
     */
    enum class LoadState {
        LOADING,
        LOADED,
        FAILED,
        NONE,
    }

    private val userControllerListener = object : UserControllerListener {
        @Deprecated("Method deprecated since version 3.3.0", ReplaceWith("didChange(oldMimiUser, newMimiUser)"))
        override fun didChange(user: MimiUser?) {
            super.didChange(user)
        }

        // A signed-in user's group is built in this order: verify-email only while verification is
        // pending, your-account only for non-anonymous users, then hearing ID and log out; e.g. an
        // anonymous user with nothing pending gets [YOUR_HEARING_ID, LOG_OUT]. A null user empties
        // the group.
        override fun didChange(oldUser: MimiUser?, currentUser: MimiUser?) {
            if (currentUser != null) {
                userCards = buildList {
                    if (currentUser.hasPendingVerification())
                        add(Card.VERIFY_EMAIL)
                    if (!currentUser.anonymous)
                        add(Card.YOUR_ACCOUNT)
                    add(Card.YOUR_HEARING_ID)
                    add(Card.LOG_OUT)
                }
            } else {
                userCards = emptyList()
            }

            refreshCards()
        }
    }

    /**
     * Submit, delete and load events are handled alike, because updateCardsForTest reloads the
     * full test list rather than using the test passed in.
     */
    private val testsControllerListener = object : TestsControllerListener {
        override fun didSubmit(test: HearingTest) {
            updateCardsForTest()
        }

        override fun didDelete(test: HearingTest) {
            updateCardsForTest()
        }

        override fun didLoad(test: List<HearingTest>) {
            updateCardsForTest()
        }
    }

    /**
     * Seeded with the controller's current tests; updateCardsForTest writes new lists into it
     * through a MutableLiveData cast.
     */
    private val tests: LiveData<List<HearingTest>> = liveDataWithValue(MimiCore.testsController.tests())

    /** The most recent hearing test, otherwise null */
    private fun getLastTest() = tests.value?.maxByOrNull { it.timestamp() ?: Long.MIN_VALUE }


    /**
     * Card groups, concatenated by getCardList in declaration order: test, user, grade, other.
     */
    private var testCards: List<Card> = emptyList()
    private var userCards: List<Card> = emptyList()
    private var gradeCards: List<Card> = emptyList()
    private var otherCards: List<Card> = emptyList()

    /**
     * All groups are still empty when this initializer runs, so the first published value is an
     * empty list until init's updates are debounced through.
     */
    private val mutableCards = MutableLiveData(getCardList())

    open val cards: LiveData<List<Card>>
        get() = mutableCards

    /**
     * With showHearingGradeCard off, the grade group stays empty whatever the state.
     */
    internal fun updateHearingGradeState(state: LoadState) {
        gradeCards = if (!showHearingGradeCard) emptyList() else when (state) {
            LoadState.LOADING -> listOf(Card.HEARING_TEST_GRADE_SKELETON)
            LoadState.NONE,
            LoadState.LOADED,
            LoadState.FAILED -> listOf(Card.HEARING_TEST_GRADE)
        }
        refreshCards()
    }

    /**
     * Tests are reloaded even without a user, but the test cards change only when a user exists.
     * Example: an anonymous user with one test gets [SAVE_HEARING_ID, LOG_IN, REFRESH_HEARING_ID];
     * a registered user with no tests gets [COMPLETE_HEARING_ID].
     */
    private fun updateCardsForTest() {
        val user = MimiCore.userController.mimiUser
        (tests as MutableLiveData<List<HearingTest>>).value = MimiCore.testsController.tests()
        if (user != null) {
            testCards = when {
                user.anonymous && getLastTest() == null -> listOf(Card.REGISTER, Card.COMPLETE_HEARING_ID)
                user.anonymous && getLastTest() != null -> listOf(Card.SAVE_HEARING_ID, Card.LOG_IN, Card.REFRESH_HEARING_ID)
                !user.anonymous && getLastTest() != null -> listOf(Card.REFRESH_HEARING_ID)
                !user.anonymous && getLastTest() == null -> listOf(Card.COMPLETE_HEARING_ID)
                else -> emptyList()
            }
            refreshCards()
        }
    }

    /**
     * switchMap starts a fresh block for each new test list. The newest "mt" test is chosen by
     * timestamp, and sortedBy puts null timestamps first. With no such test the state is NONE and
     * (null, null) is emitted. Otherwise the state is LOADING while insights are fetched. Any
     * exception, including a null id failing the !! at 139, is logged, sets FAILED, raises
     * showError and emits (null, null).
     */
    private val lastTestWithInsights: LiveData<Pair<HearingTest?, List<Insights.Insight>?>> = tests.switchMap { testList ->
        liveData {
            (showError as MutableLiveData<Boolean>).postValue(false)
            try {
                val latestMtTest =
                    testList.asSequence().filter { it.isMt() }.sortedBy { it.timestamp() }.lastOrNull()
                if (latestMtTest == null) {
                    updateHearingGradeState(LoadState.NONE)
                    emit(null to null)
                    return@liveData
                }
                updateHearingGradeState(LoadState.LOADING)
                val insights = MimiCore.testsController.insights(latestMtTest.id!!)
                emit(latestMtTest to insights.insights)
            } catch (e: Exception) {
                log.e(e)
                updateHearingGradeState(LoadState.FAILED)
                (showError as MutableLiveData<Boolean>).postValue(true)
                emit(null to null)
            }
        }
    }

    /**
     * Takes the lowest insightsCategory and returns the HearingGrade whose score equals it, e.g.
     * categories 3, 1, 2 give the grade with score 1. It is null when there are no insights or no
     * score matches.
     */
    val grade: LiveData<HearingGrade?> = lastTestWithInsights.map {
        val lowestCategory = it.second?.minOfOrNull { insight -> insight.insightsCategory }
        HearingGrade.values().find { lowestCategory != null && it.score == lowestCategory }
    }

    private fun getCardList(): List<Card> {
        // The groups go into a set first, so two groups holding equal lists contribute their cards
        // only once.
        return setOf(testCards, userCards, gradeCards, otherCards).flatten()
    }

    /** Post updates to Live Data after changes to cards, with a slight debounce so that
     * update is more likely to only happen once at the end of all the potential updates */
    private fun refreshCards() {
        // Example: three updates within 100 ms cancel the first two jobs, so one publish happens
        // and reads every group as it stands at that moment.
        cardRefreshJob?.cancel()
        cardRefreshJob = CoroutineScope(Dispatchers.Default).launch {
            delay(cardRefreshDebounceMs)
            withContext(Dispatchers.Main) {
                mutableCards.value = getCardList()
            }
            cardRefreshJob = null
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Unregisters the listeners added in init so MimiCore stops calling into this cleared view
        // model.
        MimiCore.testsController.removeListener(testsControllerListener)
        MimiCore.userController.removeListener(userControllerListener)
    }

    /**
     * Pairs the user's nickname (null when unknown) with the header string resource.
     */
    open val titleInHeader: LiveData<Pair<String?, Int>> by lazy {
        user.map { user ->
            user?.nickname to R.string.profile_state_personalize_header_you
        }
    }

    internal val yearOfBirth by lazy { user.map { it?.yearOfBirth } }

    /** The most recent hearing test, otherwise null */
    private val lastTestLiveData: LiveData<HearingTest?> =
        tests.map { list -> list.maxByOrNull { it.timestamp() ?: Long.MIN_VALUE } }

    /**
     * Converts the newest test's epoch-millisecond timestamp to a Date. It is null when there are
     * no tests or the newest has no timestamp. Undated tests rank lowest because they are treated
     * as Long.MIN_VALUE.
     */
    internal val lastTestDateLiveData: LiveData<Date?> = lastTestLiveData.map { test ->
        test?.timestamp()?.let { Date(it) }
    }

    internal val showError: LiveData<Boolean> = liveDataWithValue(false)

    private val cardRefreshDebounceMs = 100L

    internal fun resetHearingId() {
        MimiCore.authController.logOut()
        MimiCore.processingController.resetParams()
    }

    /**
     * Only MimiCoreException is logged and swallowed, leaving the cached user in place; other
     * exceptions reach the caller.
     */
    internal suspend fun refreshUser() {
        try {
            MimiCore.userController.refreshUser()
        } catch (error: MimiCoreException) {
            log.i("could not refresh user", error)
        }
    }

    /**
     * @return true if user has pending email verification
     */
    suspend fun userHasPendingVerification(): Boolean {
        // Refreshes when verification is pending or the user is unknown (null compares as not
        // false). If the user is still unknown afterwards, the result is true.
        if (user.value?.hasPendingVerification() != false) {
            // Fetch the user again when verification is pending or the user is unknown
            refreshUser()
        }
        return user.value?.hasPendingVerification() ?: true
    }

    init {
        MimiCore.testsController.addListener(testsControllerListener)
        MimiCore.userController.addListener(userControllerListener)
        // A positive drawable id means a branding logo is configured, so the custom branding card
        // is added.
        if (MimiHearingTestFragment.bottomLogoDrawable > 0) {
            otherCards = listOf(Card.CUSTOM_BRANDING)
        }
        // Shows the skeleton grade card (when enabled) until the insights load sets a final state.
        updateHearingGradeState(LoadState.LOADING)
        updateCardsForTest()
    }
}
