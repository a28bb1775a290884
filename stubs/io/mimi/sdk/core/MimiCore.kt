// Stand-in for the maker's core SDK (MimiCore and its cloud): all state lives in memory, in this process.
package io.mimi.sdk.core

import android.content.Context
import android.os.Handler
import android.os.Looper
import io.mimi.sdk.core.controller.AuthController
import io.mimi.sdk.core.controller.ConfigurationController
import io.mimi.sdk.core.controller.TestsController
import io.mimi.sdk.core.controller.TestsControllerListener
import io.mimi.sdk.core.controller.UserController
import io.mimi.sdk.core.controller.UserControllerListener
import io.mimi.sdk.core.controller.processing.ProcessingController
import io.mimi.sdk.core.model.MimiUser
import io.mimi.sdk.core.model.config.MimiConfiguration
import io.mimi.sdk.core.model.tests.HearingTest
import io.mimi.sdk.core.model.tests.MimiTestResults
import java.util.concurrent.CopyOnWriteArraySet

/** Entry point of the core SDK. [start] (re)creates all state: no user, no tests, processing defaults. */
object MimiCore {
    var isStarted: Boolean = false
        private set

    private var core = Core()

    val userController: UserController get() = core.user
    val authController: AuthController get() = core.auth
    val testsController: TestsController get() = core.tests
    val processingController: ProcessingController get() = core.processing
    val configurationController: ConfigurationController get() = core.configuration
    val configuration: MimiConfiguration get() = core.configuration.configuration

    fun start(context: Context) {
        // The processing screen's view model lives in a process-wide store and registers once: its listener stays
        // and is told the fresh defaults.
        val processingListeners = core.processing.listeners
        core = Core()
        core.processing.listeners += processingListeners
        core.processing.resetParams()
        isStarted = true
    }

    /** [callback] is told the user that was signed out when its session could not be refreshed. */
    fun setFailedToRefreshTokenForUser(callback: ((MimiUser?) -> Unit)?) {
        core.failedToRefreshToken = callback
    }
}

sealed class MimiCoreException(message: String?, cause: Throwable? = null) : Exception(message, cause) {
    class Generic(message: String?, cause: Throwable? = null) : MimiCoreException(message, cause)

    /** An OAuth2 error answer, e.g. "invalid_grant" (wrong credentials, unknown device code) or "expired_token". */
    class OAuth2Response(error: String, errorDescription: String? = null) :
        MimiCoreException("$error: $errorDescription")
}

/** The in-memory "cloud": accounts, the signed-in account, device codes, and the listeners. */
internal class Core {
    class Account(val id: String) {
        var email: String? = null
        var password: String? = null
        var yearOfBirth: Int? = null
        var verified = false
        val tests = mutableListOf<StoredTest>()

        /** Accounts without e-mail are anonymous; registered ones are pending verification until the e-mail is verified. */
        fun user() = MimiUser(id, email == null, email, email?.substringBefore('@'), email?.let { verified }, yearOfBirth)
    }

    class StoredTest(val test: HearingTest, val mt: MimiTestResults.MimiMTTestResult?, val ptt: MimiTestResults.MimiPTTTestResult?)

    val accounts = mutableListOf<Account>()
    val byEmail = mutableMapOf<String, Account>()
    var current: Account? = null
    val deviceCodes = mutableMapOf<String, Long>()
    var failedToRefreshToken: ((MimiUser?) -> Unit)? = null
    val userListeners = CopyOnWriteArraySet<UserControllerListener>()
    val testsListeners = CopyOnWriteArraySet<TestsControllerListener>()
    private var nextId = 1
    private var lastTimestamp = 0L
    private var toldUser: MimiUser? = null
    private var toldAccount: Account? = null

    val user = UserController(this)
    val auth = AuthController(this)
    val tests = TestsController(this)
    val processing = ProcessingController()
    val configuration = ConfigurationController()

    fun newId(prefix: String) = "$prefix-${nextId++}"
    fun newAccount() = Account(newId("user")).also { accounts += it }
    fun requireAccount() = current ?: throw MimiCoreException.Generic("No user signed in")
    fun testList(): List<HearingTest> = current?.tests?.map { it.test }.orEmpty()

    /** Strictly increasing, so of two tests the later submitted one is always the newer. */
    fun nextTimestamp() = maxOf(System.currentTimeMillis(), lastTimestamp + 1).also { lastTimestamp = it }

    /**
     * Runs [change] on the state, then tells user listeners (old, new user) if the user differs from the one
     * they were last told (or always, on a [refresh]), and tests listeners didLoad when the account changed or a [newSession] began
     * (sign-in, log-in, sign-up: the tests are loaded again for it).
     */
    fun <R> update(newSession: Boolean = false, refresh: Boolean = false, change: Core.() -> R): R = synchronized(this) {
        val result = change()
        val oldUser = toldUser
        val newUser = current?.user()
        if (refresh || newUser != oldUser) {
            toldUser = newUser
            onMain { userListeners.forEach { it.didChange(oldUser, newUser) } }
        }
        if (newSession || current !== toldAccount) {
            toldAccount = current
            val list = testList()
            onMain { testsListeners.forEach { it.didLoad(list) } }
        }
        result
    }
}

/** Listeners are told on the main thread: at once when already there, else posted to it. */
internal fun onMain(block: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) block() else Handler(Looper.getMainLooper()).post(block)
}
