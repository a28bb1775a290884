/*
 * Robolectric tests of the login and sign-up sheets shown over a plain AppCompatActivity. They
 * cover login with known and wrong credentials, sign-up of the anonymous user, the consent
 * checkboxes gating finish, and the decline dialog. Accounts are set up directly through
 * MimiCore's auth controller. Sheets are found by fragment tag and driven by typing into fields
 * and tapping buttons, with the main looper drained after each tap.
 */
package io.mimi.sdk.authflow

import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import org.robolectric.RobolectricTestRunner
import io.mimi.sdk.core.MimiCore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AuthFlowTest {
    /**
     * The controller is kept, not just the activity, so a test can recreate the activity; activity
     * always reads the current instance.
     */
    private val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
    private val activity get() = controller.get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Null when no fragment has the tag or the fragment has no view; the tests use this to check
     * that a sheet closed.
     */
    private fun sheet(tag: String): View? = activity.supportFragmentManager.findFragmentByTag(tag)?.view
    /**
     * Returns performClick's result and drains the looper, so the sheet's reaction is visible to
     * the next line.
     */
    private fun View.tap(id: Int) = findViewById<View>(id).performClick().also { idle() }
    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun View.credentials(email: String, password: String) {
        type(R.id.emailEt, email)
        type(R.id.passwordEt, password)
        tap(R.id.credentialsBtn)
    }

    /**
     * Signs up with the fixed password secret1 and then signs in anonymously. The returned
     * anonymous user is what a failed login must leave in place.
     */
    private fun register(email: String) = runBlocking {
        MimiCore.authController.signUp(email, "secret1")
        MimiCore.authController.authenticateAnonymously()
    }

    private fun openLogin(): View {
        AuthFlow.showLoginDialog(activity)
        idle()
        return sheet("login")!!
    }

    /** The sign-up sheet on its terms step, with [email] and [password] given. */
    private fun openSignUpTerms(email: String, password: String = "secret2"): View {
        AuthFlow.showSignUpDialog(activity)
        idle()
        return sheet("sign_up")!!.apply {
            // Moves past the sheet's first page before entering the credentials.
            tap(R.id.signupNextBtn)
            credentials(email, password)
        }
    }

    @Test
    fun logInWithKnownAccountSwitchesUserAndCloses() {
        register("known@example.com")
        openLogin()
        // recreated by the system (as on turning the phone), the activity shows the sheet again
        controller.recreate(); idle()
        // The sheet is looked up again because recreation made a new fragment and view.
        sheet("login")!!.credentials("known@example.com", "secret1")
        assertEquals("known@example.com", MimiCore.userController.mimiUser?.email)
        assertNull(sheet("login"))
    }

    @Test
    fun logInWithWrongPasswordShowsError() {
        val anonymous = register("known@example.com")
        val sheet = openLogin()
        sheet.credentials("known@example.com", "wrong")
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.errorView).visibility)
        assertEquals(activity.getString(R.string.login_error_credentials), sheet.findViewById<TextView>(R.id.errorTv).text.toString())
        // A failed login must leave the anonymous user signed in and the sheet open.
        assertEquals(anonymous, MimiCore.userController.mimiUser)
        assertNotNull(sheet("login"))
    }

    @Test
    fun signUpRegistersTheAnonymousUserAndCloses() {
        val anonymous = runBlocking { MimiCore.authController.authenticateAnonymously() }
        val sheet = openSignUpTerms("new@example.com")
        sheet.tap(R.id.ppCB)
        sheet.tap(R.id.touCB)
        sheet.tap(R.id.signupFinishBtn)
        val user = MimiCore.userController.mimiUser!!
        // Sign-up must keep the anonymous user's id and turn it into a non-anonymous account with
        // the email.
        assertEquals(anonymous.id, user.id)
        assertFalse(user.anonymous)
        assertEquals("new@example.com", user.email)
        assertNull(sheet("sign_up"))
    }

    @Test
    fun signUpWithEmptyFieldsCreatesNoAccountAndShowsError() {
        val anonymous = runBlocking { MimiCore.authController.authenticateAnonymously() }
        val sheet = openSignUpTerms("", "")
        sheet.tap(R.id.ppCB)
        sheet.tap(R.id.touCB)
        sheet.tap(R.id.signupFinishBtn)
        assertEquals(anonymous, MimiCore.userController.mimiUser)
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.errorView).visibility)
        // With empty fields, the expected banner is the account-exists text.
        assertEquals(activity.getString(R.string.signup_error_accountexists_banner), sheet.findViewById<TextView>(R.id.errorTv).text.toString())
        assertNotNull(sheet("sign_up"))
    }

    @Test
    fun finishIsEnabledOnlyWithBothConsents() {
        val sheet = openSignUpTerms("new@example.com")
        val finish = sheet.findViewById<View>(R.id.signupFinishBtn)
        assertFalse(finish.isEnabled)
        sheet.tap(R.id.ppCB)
        assertFalse(finish.isEnabled)
        // a tap on the text (not its link) ticks the box too
        sheet.tap(R.id.signupTOUText)
        assertTrue(sheet.findViewById<CheckBox>(R.id.touCB).isChecked)
        assertTrue(finish.isEnabled)
        // Unticking either box disables finish again.
        sheet.tap(R.id.ppCB)
        assertFalse(finish.isEnabled)
    }

    @Test
    fun declineShowsItsDialog() {
        openSignUpTerms("new@example.com").tap(R.id.signupDeclineBtn)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(activity.getString(R.string.signup_consent_alert_decline_body), dialog.findViewById<TextView>(android.R.id.message).text.toString())
        // Declining must not attach an email to the user.
        assertNull(MimiCore.userController.mimiUser?.email)
    }
}
