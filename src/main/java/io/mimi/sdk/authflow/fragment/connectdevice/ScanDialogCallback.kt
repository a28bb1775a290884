package io.mimi.sdk.authflow.fragment.connectdevice

/** What the scan screen does for the buttons of its error dialogs. */
internal interface ScanDialogCallback {
    fun onDialogClosed()
    fun restartScan()
    fun close()
    fun openSettings()
}
