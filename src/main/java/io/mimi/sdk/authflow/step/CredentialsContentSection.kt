/*
 * Fills the shared e-mail and password screen for either flow. The caller supplies the title and
 * button texts, the action callback and the back action, and the back button is always shown.
 */
package io.mimi.sdk.authflow.step

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.StringRes
import io.mimi.sdk.authflow.R
import io.mimi.sdk.ux.util.UiUtils

/** E-mail and password with one action button (log-in and sign-up). */
internal class CredentialsContentSection(view: View) : BaseKeyboardAwareContentSection(view) {

    override val layoutResId = R.layout.content_credentials

    fun initialiseViews(
        @StringRes title: Int,
        @StringRes action: Int,
        onAction: (email: String, password: String) -> Unit,
        close: () -> Any
    ) {
        initializeViews(true, close)
        view.findViewById<TextView>(R.id.titleTv).setText(title)
        val emailEt = view.findViewById<EditText>(R.id.emailEt)
        val passwordEt = view.findViewById<EditText>(R.id.passwordEt)
        val actionBtn = view.findViewById<Button>(R.id.credentialsBtn)
        actionBtn.setText(action)
        // The e-mail is trimmed but the password is passed as typed, spaces included. Empty fields
        // are not checked here.
        UiUtils.onTap(actionBtn) { onAction(emailEt.text.toString().trim(), passwordEt.text.toString()) }
    }
}
