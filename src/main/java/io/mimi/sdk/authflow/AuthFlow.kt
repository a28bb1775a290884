/*
 * Entry points that show each auth flow as a dialog fragment on the activity's fragment manager,
 * under a fixed tag per flow. Log-in and sign-up share one fragment, chosen by a boolean argument.
 */
package io.mimi.sdk.authflow

import androidx.fragment.app.FragmentActivity
import io.mimi.sdk.authflow.fragment.AuthFlowDialogFragment
import io.mimi.sdk.authflow.fragment.ConnectDeviceDialogFragment

/** Shows the log-in, sign-up and connect-device flows, each in a bottom sheet. */
object AuthFlow {

    fun showLoginDialog(activity: FragmentActivity) =
        AuthFlowDialogFragment.instance(signUp = false).show(activity.supportFragmentManager, "login")

    fun showSignUpDialog(activity: FragmentActivity) =
        AuthFlowDialogFragment.instance(signUp = true).show(activity.supportFragmentManager, "sign_up")

    fun showConnectDeviceDialog(activity: FragmentActivity) =
        ConnectDeviceDialogFragment().show(activity.supportFragmentManager, "connect_device")
}
