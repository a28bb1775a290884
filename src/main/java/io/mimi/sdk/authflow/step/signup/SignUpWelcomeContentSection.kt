/*
 * Binds the sign-up welcome screen's three buttons (log-in, close and next) to the callbacks its
 * step supplies; it holds no state of its own.
 */
package io.mimi.sdk.authflow.step.signup

import android.view.View
import io.mimi.sdk.authflow.R
import io.mimi.sdk.ux.flow.view.ContentSection
import io.mimi.sdk.ux.util.UiUtils

class SignUpWelcomeContentSection(view: View) : ContentSection(view) {

    override val layoutResId = R.layout.content_signup_welcome

    fun initialiseViews(loginBtnPressed: () -> Any, close: () -> Any, next: () -> Any) {
        UiUtils.onTap(view.findViewById<View>(R.id.signupLoginBtn), loginBtnPressed)
        UiUtils.onTap(view.findViewById<View>(R.id.closeBtn), close)
        UiUtils.onTap(view.findViewById<View>(R.id.signupNextBtn), next)
    }
}
