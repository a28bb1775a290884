package io.mimi.sdk.authflow.fragment.connectdevice

import androidx.lifecycle.ViewModel
import io.mimi.sdk.core.MimiCore

/** The scan screen's permission and dialog flags, kept across view recreation. */
internal class ScanCodeViewModel : ViewModel() {
    var shouldRequestPermissions = false
    var pendingCameraPermissionRequest = false
    var initialShouldShowCameraPermissionRationale = false
    var isDialogShown = false

    suspend fun approveDevice(userCode: String) = MimiCore.authController.approveDevice(userCode)
}
