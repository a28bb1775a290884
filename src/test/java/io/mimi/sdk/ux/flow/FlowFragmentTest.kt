/*
 * Checks FlowFragment navigation in two hosts. In the PTT TestFlowActivity, Next, toolbar Back and
 * system Back move between steps and in and out of a sub-flow. In the sign-up sheet opened by
 * AuthFlow, an error banner jumps back to an earlier step and a nested log-in flow closes the
 * whole sheet on success. Views are looked up under the flow's root on each check, because a step
 * change replaces them. tap and toolbarBack idle the main looper after acting, while type only
 * sets text.
 */
package io.mimi.sdk.ux.flow

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import androidx.fragment.app.FragmentManager
import androidx.test.core.app.ApplicationProvider
import org.robolectric.RobolectricTestRunner
import io.mimi.sdk.authflow.AuthFlow
import io.mimi.sdk.core.MimiCore
import io.mimi.sdk.testflow.R
import io.mimi.sdk.testflow.activity.TestFlowActivity
import io.mimi.sdk.testflow.activity.TestType
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FlowFragmentTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun tap(root: View, id: Int) {
        root.findViewById<View>(id).performClick()
        idle()
    }

    private fun Activity.toolbarBack() {
        // The toolbar's back button is found as its first ImageButton child, not by id.
        findViewById<Toolbar>(io.mimi.sdk.ux.R.id.uxFlowToolbar).children.first { it is ImageButton }.performClick()
        idle()
    }

    /**
     * Depth-first search through each fragment and its children for the first FlowFragment. It
     * returns null when none is left, which is how the tests detect that the sheet has gone.
     */
    private fun flowFragment(fm: FragmentManager): FlowFragment? =
        fm.fragments.firstNotNullOfOrNull { it as? FlowFragment ?: flowFragment(it.childFragmentManager) }

    /** The view of the flow shown in the activity's sign-up / log-in sheet. */
    private fun AppCompatActivity.sheet(): View? = flowFragment(supportFragmentManager)?.view

    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    @Test
    fun testFlowGoesNextAndBackAndReturnsFromTheAudioEffectsSubFlow() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val activity = Robolectric.buildActivity(TestFlowActivity::class.java, TestFlowActivity.intent(context, TestType.PTT)).setup().get()
        idle()
        val root = activity.findViewById<View>(android.R.id.content)

        // sub-flow: the explanation replaces the step; its back (toolbar, then system) returns to the parent step
        tap(root, R.id.audioEffectsLinkTv)
        assertNull(root.findViewById(R.id.audioEffectsLinkTv))
        assertNotNull(root.findViewById(R.id.audioEffectsExplanationTv))
        // Toolbar Back from the sub-flow returns to the parent step.
        activity.toolbarBack()
        assertNotNull(root.findViewById(R.id.audioEffectsLinkTv))
        tap(root, R.id.audioEffectsLinkTv)
        // System Back from the sub-flow returns to the parent step in the same way.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertNotNull(root.findViewById(R.id.audioEffectsLinkTv))

        // next: the ambient step, with its title; previous: back to the first step
        tap(root, R.id.footerActionBtn)
        assertEquals(context.getString(R.string.flow_setup_ambient_message), root.findViewById<TextView>(R.id.textContent).text)
        // On this step the toolbar shows the setup title.
        assertEquals(context.getString(R.string.flow_setup_title), activity.findViewById<Toolbar>(io.mimi.sdk.ux.R.id.uxFlowToolbar).title)
        activity.toolbarBack()
        assertNotNull(root.findViewById(R.id.audioEffectsLinkTv))

        // back on the first step leaves the flow
        activity.toolbarBack()
        // Leaving from the first step gives RESULT_CANCELED.
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    @Test
    fun signUpJumpsBackToTheEmailStepWhenTheEmailIsTakenAndEndsWhenTheAccountIsMade() {
        // Registers the address and logs out, so a later sign-up with the same address is refused.
        runBlocking { MimiCore.authController.signUp("taken@example.com", "secret1"); MimiCore.authController.logOut() }
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        AuthFlow.showSignUpDialog(activity)
        idle()
        val sheet = activity.sheet()!!
        // Moves past the welcome step to the credentials step.
        tap(sheet, io.mimi.sdk.authflow.R.id.signupNextBtn)

        // Enters the e-mail and password, moves on, ticks both consent boxes and finishes. It is
        // run once with the taken address and once with a new one.
        fun credentials(email: String) {
            sheet.type(io.mimi.sdk.authflow.R.id.emailEt, email)
            sheet.type(io.mimi.sdk.authflow.R.id.passwordEt, "secret2")
            tap(sheet, io.mimi.sdk.authflow.R.id.credentialsBtn)
            sheet.findViewById<CheckBox>(io.mimi.sdk.authflow.R.id.ppCB).isChecked = true
            sheet.findViewById<CheckBox>(io.mimi.sdk.authflow.R.id.touCB).isChecked = true
            tap(sheet, io.mimi.sdk.authflow.R.id.signupFinishBtn)
        }
        credentials("taken@example.com")
        // refused: back on the terms step with the banner; the banner jumps to step 1, the e-mail step, showing the error
        assertEquals(View.VISIBLE, sheet.findViewById<View>(io.mimi.sdk.authflow.R.id.errorView).visibility)
        tap(sheet, io.mimi.sdk.authflow.R.id.errorView)
        assertNotNull(sheet.findViewById(io.mimi.sdk.authflow.R.id.emailEt))
        assertEquals(
            activity.getString(io.mimi.sdk.authflow.R.string.signup_error_accountexists),
            sheet.findViewById<TextView>(io.mimi.sdk.authflow.R.id.errorTv).text.toString()
        )

        credentials("new@example.com")
        // the last step ends the flow: the sheet goes, the user is registered
        assertNull(activity.sheet())
        assertEquals("new@example.com", MimiCore.userController.mimiUser?.email)
    }

    @Test
    fun logInFromSignUpRunsAsSubFlowAndClosesSignUpOnSuccess() {
        runBlocking { MimiCore.authController.signUp("user@example.com", "secret1"); MimiCore.authController.logOut() }
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        AuthFlow.showSignUpDialog(activity)
        idle()
        val sheet = activity.sheet()!!
        // Opens log-in as a sub-flow of sign-up.
        tap(sheet, io.mimi.sdk.authflow.R.id.signupLoginBtn)
        assertEquals(activity.getString(io.mimi.sdk.authflow.R.string.login_title), sheet.findViewById<TextView>(io.mimi.sdk.authflow.R.id.titleTv).text.toString())
        // back from the log-in's first step returns to the sign-up welcome
        tap(sheet, io.mimi.sdk.authflow.R.id.backBtn)
        assertNotNull(sheet.findViewById(io.mimi.sdk.authflow.R.id.signupNextBtn))

        // Opening log-in again and submitting the registered credentials closes the whole sheet,
        // not just the sub-flow.
        tap(sheet, io.mimi.sdk.authflow.R.id.signupLoginBtn)
        sheet.type(io.mimi.sdk.authflow.R.id.emailEt, "user@example.com")
        sheet.type(io.mimi.sdk.authflow.R.id.passwordEt, "secret1")
        tap(sheet, io.mimi.sdk.authflow.R.id.credentialsBtn)
        // A second idle lets work posted during the first one finish before the sheet is checked.
        idle()
        assertNull(activity.sheet())
        assertEquals("user@example.com", MimiCore.userController.mimiUser?.email)
    }
}
