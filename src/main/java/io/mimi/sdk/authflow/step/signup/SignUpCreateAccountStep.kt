package io.mimi.sdk.authflow.step.signup

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import io.mimi.sdk.authflow.R
import io.mimi.sdk.core.MimiCore
import io.mimi.sdk.core.MimiCoreException
import io.mimi.sdk.ux.flow.FlowLocation
import io.mimi.sdk.ux.flow.Step
import io.mimi.sdk.ux.flow.view.ContentSection
import kotlinx.coroutines.launch

internal class SignUpCreateAccountContentSection(view: View) : ContentSection(view) {
    override val layoutResId = R.layout.content_signup_create
}

/**
 * The last sign-up step: registers the e-mail and password of the credentials step. Success ends
 * the flow; a refused (taken) e-mail goes back to the terms step, which shows it as its banner.
 */
internal class SignUpCreateAccountStep : Step() {

    override val contentSectionCls = SignUpCreateAccountContentSection::class

    override fun onFragmentCreated(fragment: Fragment) {
        super.onFragmentCreated(fragment)
        fragment.viewLifecycleOwner.lifecycleScope.launch {
            try {
                MimiCore.authController.signUp(bundle.getString(SIGNUP_EMAIL)!!, bundle.getString(SIGNUP_PASSWORD)!!)
            } catch (error: MimiCoreException) {
                bundle.putInt("signup_email_error", R.string.signup_error_accountexists_banner)
                flowCoordinator.jumpTo(FlowLocation.Previous)
                return@launch
            }
            flowCoordinator.end()
        }
    }
}
