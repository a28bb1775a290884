// Stand-in for the maker's core SDK controllers (user, auth, tests, configuration), backed by the in-memory Core.
@file:Suppress("DEPRECATION")

package io.mimi.sdk.core.controller

import android.net.Uri
import android.util.Patterns
import io.mimi.sdk.core.Core
import io.mimi.sdk.core.MimiCoreException
import io.mimi.sdk.core.model.MimiUser
import io.mimi.sdk.core.model.config.MimiConfiguration
import io.mimi.sdk.core.model.config.RemoteConfig
import io.mimi.sdk.core.model.config.TestParadigm
import io.mimi.sdk.core.model.tests.HearingTest
import io.mimi.sdk.core.model.tests.Insights
import io.mimi.sdk.core.model.tests.MimiMtTestResultResponse
import io.mimi.sdk.core.model.tests.MimiPttTestResultResponse
import io.mimi.sdk.core.model.tests.MimiTestResults
import io.mimi.sdk.core.model.tests.mtResult
import io.mimi.sdk.core.model.tests.pttResult
import io.mimi.sdk.core.onMain
import kotlin.math.roundToInt

interface UserControllerListener {
    @Deprecated("Method deprecated since version 3.3.0", ReplaceWith("didChange(oldMimiUser, newMimiUser)"))
    fun didChange(user: MimiUser?) {}

    /** Told on the main thread on every change of the user (sign-in, sign-out, new data). */
    @Suppress("DEPRECATION")
    fun didChange(oldUser: MimiUser?, currentUser: MimiUser?) = didChange(currentUser)
}

interface TestsControllerListener {
    fun didLoad(test: List<HearingTest>)
    fun didSubmit(test: HearingTest)
    fun didDelete(test: HearingTest)
}

class UserController internal constructor(private val core: Core) {
    /** The signed-in user; setting null signs out, setting a known user switches to it. */
    var mimiUser: MimiUser?
        get() = synchronized(core) { core.current?.user() }
        set(value) = core.update { current = accounts.find { it.id == value?.id } }

    @JvmName("currentMimiUser")
    fun getMimiUser(): MimiUser? = mimiUser

    fun addListener(listener: UserControllerListener) { core.userListeners += listener }
    fun removeListener(listener: UserControllerListener) { core.userListeners -= listener }

    /** Fetches the signed-in account anew and tells listeners (old, fresh user); MimiCoreException.Generic when nobody is signed in. */
    suspend fun refreshUser(): MimiUser = core.update(refresh = true) { requireAccount().user() }

    /** What the link in the verification e-mail does: the signed-in user's e-mail counts as verified (listeners told). */
    fun verifyEmail() = core.update { requireAccount().verified = true }

    suspend fun submitYearOfBirth(year: Int) = core.update { requireAccount().yearOfBirth = year }

    fun manageAccountUrl(): Uri = Uri.parse("https://account.example.com/manage" + (mimiUser?.let { "?user=${it.id}" } ?: ""))
}

class AuthController internal constructor(private val core: Core) {
    suspend fun authenticateAnonymously(): MimiUser = core.update(newSession = true) { newAccount().also { current = it }.user() }

    fun logOut() = core.update { current = null }

    /** Unknown e-mail or wrong password: MimiCoreException.OAuth2Response("invalid_grant"). */
    suspend fun logIn(email: String, password: String): MimiUser = core.update(newSession = true) {
        val account = byEmail[email.lowercase()] ?: throw MimiCoreException.OAuth2Response("invalid_grant", "Unknown e-mail")
        if (account.password != password) throw MimiCoreException.OAuth2Response("invalid_grant", "Wrong password")
        current = account
        account.user()
    }

    /**
     * Registers [email] (taken, not an address, or an empty password: MimiCoreException.Generic). The signed-in
     * anonymous user becomes the registered one and keeps its tests; otherwise a new account is made. Either way it is signed in.
     */
    suspend fun signUp(email: String, password: String): MimiUser = core.update(newSession = true) {
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches() || password.isEmpty()) throw MimiCoreException.Generic("Invalid e-mail or password")
        if (byEmail.containsKey(email.lowercase())) throw MimiCoreException.Generic("E-mail already in use")
        val account = current?.takeIf { it.email == null } ?: newAccount()
        account.email = email
        account.password = password
        byEmail[email.lowercase()] = account
        current = account
        account.user()
    }

    /** A device asks to pair with [userCode]; the code stays valid for 10 minutes. */
    fun registerDeviceCode(userCode: String) = synchronized(core) {
        core.deviceCodes[userCode] = System.currentTimeMillis() + 10 * 60_000L
    }

    /**
     * The signed-in user approves the device that registered [userCode]; a code is used once.
     * Unknown code: OAuth2Response("invalid_grant"), expired: OAuth2Response("expired_token"), no user: Generic.
     */
    suspend fun approveDevice(userCode: String): Unit = synchronized(core) {
        core.requireAccount()
        val expiry = core.deviceCodes.remove(userCode) ?: throw MimiCoreException.OAuth2Response("invalid_grant", "Unknown user code")
        if (expiry < System.currentTimeMillis()) throw MimiCoreException.OAuth2Response("expired_token", "User code expired")
    }
}

class TestsController internal constructor(private val core: Core) {
    /** The signed-in user's tests, oldest first. */
    fun tests(): List<HearingTest> = synchronized(core) { core.testList() }

    fun addListener(listener: TestsControllerListener) { core.testsListeners += listener }
    fun removeListener(listener: TestsControllerListener) { core.testsListeners -= listener }

    /** The newest MT and the newest PTT result of the signed-in user (null parts where none was taken). */
    suspend fun latestTestResults(): MimiTestResults = synchronized(core) {
        val tests = core.requireAccount().tests
        MimiTestResults(tests.lastOrNull { it.mt != null }?.mt, tests.lastOrNull { it.ptt != null }?.ptt)
    }

    /**
     * Per ear and frequency of test [id]: the threshold, with the ear's grade score as insightsCategory
     * (ears without a grade give none). Unknown id: MimiCoreException.Generic.
     */
    suspend fun insights(id: String): Insights = synchronized(core) {
        val stored = core.requireAccount().tests.find { it.test.id == id } ?: throw MimiCoreException.Generic("Unknown test $id")
        val earData = stored.mt?.results ?: stored.ptt!!.results
        Insights(id, stored.test.runs.zip(earData).flatMap { (run, data) ->
            val grade = data.hearingGrade ?: return@flatMap emptyList()
            run.thresholds.filterValues { it.isFinite() }.toSortedMap().map { (frequency, threshold) ->
                val ear = run.ear.name.lowercase()
                Insights.Insight("$id-$ear-$frequency", run.results["testType"].toString(), stored.test.timestamp() ?: 0L, ear,
                    frequency, threshold, threshold, threshold.roundToInt(), grade)
            }
        })
    }

    /**
     * Stores a test of [runs] for the signed-in user (none: MimiCoreException.Generic), computes its results
     * (the first run's paradigm decides MT or PTT) and tells listeners didSubmit. A [yearOfBirth] is kept on the user.
     * Returns MimiMtTestResultResponse or MimiPttTestResultResponse.
     */
    suspend fun submitTest(runs: Collection<HearingTest.TestRun>, yearOfBirth: Int?): Any = core.update {
        val account = requireAccount()
        val paradigm = runs.firstOrNull()?.paradigm ?: throw MimiCoreException.Generic("No test runs")
        val time = nextTimestamp()
        val test = HearingTest(newId("test"), runs.toList(), time)
        val stored = if (paradigm == TestParadigm.MT) Core.StoredTest(test, mtResult(test.runs, time), null)
        else Core.StoredTest(test, null, pttResult(test.runs, time))
        account.tests += stored
        yearOfBirth?.let { account.yearOfBirth = it }
        onMain { testsListeners.forEach { it.didSubmit(test) } }
        stored.mt?.let { MimiMtTestResultResponse(it) } ?: MimiPttTestResultResponse(stored.ptt!!)
    }
}

class ConfigurationController internal constructor() {
    var configuration = MimiConfiguration()
        private set

    /** Paradigms the (remote) configuration offers: all of them. */
    val remoteConfig = RemoteConfig()

    fun setShowHearingHealthTips(show: Boolean) {
        configuration = configuration.copy(showHearingHealthTips = show)
    }
}
