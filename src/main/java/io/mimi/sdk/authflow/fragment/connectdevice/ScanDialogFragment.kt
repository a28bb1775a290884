/*
 * Base for the scanner's cancelable error dialogs. Each protected action first clears the parent's
 * dialog-shown flag, then asks the parent to retry, close or open settings.
 */
package io.mimi.sdk.authflow.fragment.connectdevice

import androidx.fragment.app.DialogFragment

internal abstract class ScanDialogFragment : DialogFragment() {

    /**
     * The parent fragment must implement ScanDialogCallback, or the cast throws.
     */
    private val scanDialogCallback: ScanDialogCallback
        get() = parentFragment as ScanDialogCallback

    init {
        isCancelable = true
    }

    protected fun retry() {
        scanDialogCallback.onDialogClosed()
        scanDialogCallback.restartScan()
    }

    protected fun close() {
        scanDialogCallback.onDialogClosed()
        scanDialogCallback.close()
    }

    protected fun openSettings() {
        scanDialogCallback.onDialogClosed()
        scanDialogCallback.openSettings()
    }
}
