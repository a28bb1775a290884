package io.mimi.sdk.authflow.fragment

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import io.mimi.sdk.authflow.R
import io.mimi.sdk.authflow.step.CredentialsContentSection
import io.mimi.sdk.core.MimiCore
import io.mimi.sdk.core.MimiCoreException
import io.mimi.sdk.ux.flow.Flow
import io.mimi.sdk.ux.flow.FlowLocation
import io.mimi.sdk.ux.flow.Step
import io.mimi.sdk.ux.flow.view.Section
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Log-in with e-mail and password; on its own or as a sub-flow (of sign-up). */
fun loginFlow(): Flow = Flow.of(LoginStep())

internal class LoginStep : Step() {

    override val contentSectionCls = CredentialsContentSection::class

    private lateinit var contentSection: CredentialsContentSection
    private lateinit var scope: CoroutineScope

    override fun onCreate(activity: Activity, header: Section?, content: Section?, footer: Section?) {
        super.onCreate(activity, header, content, footer)
        contentSection = content as CredentialsContentSection
        contentSection.initialiseViews(R.string.login_title, R.string.login_action, ::logIn) {
            flowCoordinator.jumpTo(FlowLocation.Previous)
        }
    }

    override fun onFragmentCreated(fragment: Fragment) {
        super.onFragmentCreated(fragment)
        scope = fragment.viewLifecycleOwner.lifecycleScope
    }

    private fun logIn(email: String, password: String) {
        contentSection.hideErrorView()
        scope.launch {
            try {
                MimiCore.authController.logIn(email, password)
            } catch (error: MimiCoreException) {
                val message = if (error is MimiCoreException.OAuth2Response) R.string.login_error_credentials else R.string.generic_error
                contentSection.showErrorView(message)
                return@launch
            }
            // Read by SignUpWelcomeStep when the log-in was started from the sign-up flow
            bundle.putBoolean("login_success", true)
            // Past the last step: back to the sign-up flow, or the end of the log-in flow
            flowCoordinator.jumpTo(FlowLocation.Next)
        }
    }
}
