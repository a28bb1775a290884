/*
 * The sign-up credentials step stores the typed e-mail and password in the shared flow bundle
 * under SIGNUP_EMAIL and SIGNUP_PASSWORD for the account-creation step. On resume it shows any
 * error that step left behind.
 */
package io.mimi.sdk.authflow.step.signup

import android.app.Activity
import io.mimi.sdk.authflow.R
import io.mimi.sdk.authflow.step.CredentialsContentSection
import io.mimi.sdk.ux.flow.FlowLocation
import io.mimi.sdk.ux.flow.Step
import io.mimi.sdk.ux.flow.view.Section

internal const val SIGNUP_EMAIL = "signup_email"
internal const val SIGNUP_PASSWORD = "signup_password"

/** Step 1 of sign-up: the new account's e-mail and password. */
internal class SignUpCredentialsStep : Step() {

    override val contentSectionCls = CredentialsContentSection::class

    private lateinit var contentSection: CredentialsContentSection

    override fun onCreate(activity: Activity, header: Section?, content: Section?, footer: Section?) {
        super.onCreate(activity, header, content, footer)
        contentSection = content as CredentialsContentSection
        contentSection.initialiseViews(R.string.signup_credentials_title, R.string.generic_action_next, ::next) {
            flowCoordinator.jumpTo(FlowLocation.Previous)
        }
    }

    override fun onResume() {
        super.onResume()
        // Set when the e-mail turned out to be taken
        val error = bundle.getInt("signup_email_error", -1)
        // -1 is the default when the key is absent. The key is removed after showing, so the
        // banner appears once and not on every resume.
        if (error > -1) {
            contentSection.showErrorView(error)
            bundle.remove("signup_email_error")
        }
    }

    private fun next(email: String, password: String) {
        bundle.putString(SIGNUP_EMAIL, email)
        bundle.putString(SIGNUP_PASSWORD, password)
        // Nothing is validated here; both values reach the create-account step as entered.
        flowCoordinator.jumpTo(FlowLocation.Next)
    }
}
