/*
 * Three error dialogs for the scan screen, each a Mimi-styled AlertDialog whose buttons call
 * helpers of ScanDialogFragment. The general-error and invalid-scan dialogs offer retry or close,
 * and the denied-permission dialog offers settings or close.
 */
package io.mimi.sdk.authflow.fragment.connectdevice

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import io.mimi.sdk.authflow.R

/**
 * Titled with the generic error string. Both buttons call the base-class helper, and AlertDialog
 * then dismisses the dialog as it does by default.
 */
internal class GeneralErrorDialogFragment : ScanDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext(), R.style.Dialog_Mimi)
            .setTitle(R.string.generic_error)
            .setMessage(R.string.device_auth_dialog_general_message)
            .setPositiveButton(R.string.device_auth_dialog_retry) { _, _ -> retry() }
            .setNegativeButton(R.string.auth_close) { _, _ -> close() }
            .create()
}

/**
 * Differs from the general dialog only in its title and message.
 */
internal class InvalidScanDialogFragment : ScanDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext(), R.style.Dialog_Mimi)
            .setTitle(R.string.device_auth_dialog_invalid_title)
            .setMessage(R.string.device_auth_dialog_invalid_message)
            .setPositiveButton(R.string.device_auth_dialog_retry) { _, _ -> retry() }
            .setNegativeButton(R.string.auth_close) { _, _ -> close() }
            .create()
}

/**
 * Its positive button opens settings instead of retrying.
 */
internal class PermissionDeniedDialogFragment : ScanDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext(), R.style.Dialog_Mimi)
            .setTitle(R.string.device_auth_dialog_permission_title)
            .setMessage(R.string.device_auth_dialog_permission_message)
            .setPositiveButton(R.string.device_auth_dialog_settings) { _, _ -> openSettings() }
            .setNegativeButton(R.string.auth_close) { _, _ -> close() }
            .create()
}
