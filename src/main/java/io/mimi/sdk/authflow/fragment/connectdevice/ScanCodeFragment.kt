/*
 * Runs the camera step of connecting a device. It first obtains camera permission, then decodes
 * one barcode at a time and checks the text against a user-code pattern. A valid code goes to the
 * view model for approval. onResume either starts the scanner or makes a single permission
 * request, and onRequestPermissionsResult then starts scanning, closes the parent dialog or offers
 * a settings dialog. The approval outcome comes back on the main thread and shows a success screen
 * or one error dialog. Flags in ScanCodeViewModel keep permission and dialog state across view
 * recreation, and child dialogs report back through ScanDialogCallback.
 */
package io.mimi.sdk.authflow.fragment.connectdevice

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Vibrator
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope

import com.airbnb.lottie.LottieAnimationView
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.DecoratedBarcodeView

import io.mimi.sdk.authflow.R
import io.mimi.sdk.authflow.fragment.ConnectDeviceDialogFragment
import io.mimi.sdk.core.MimiCoreException
import io.mimi.sdk.core.util.Log
import io.mimi.sdk.ux.util.ActivityIndicator
import io.mimi.sdk.ux.util.UiUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements BarcodeCallback so the scanner view can hand it results, and ScanDialogCallback so
 * its child error dialogs can retry, close or open settings.
 */
internal class ScanCodeFragment : Fragment(R.layout.fragment_connectdevice_scan_code),
    BarcodeCallback, ScanDialogCallback {

    companion object {
        /**
         * Marks this fragment's permission request in onRequestPermissionsResult; any other
         * request code is passed to the superclass.
         */
        private const val CAMERA_PERMISSION_REQUEST_CODE = 1
        /**
         * How long the success animation stays on screen before the parent dialog is closed.
         */
        private const val SUCCESS_SCREEN_DELAY_MS = 2000L

        internal fun instance(): ScanCodeFragment {
            return ScanCodeFragment()
        }
    }

    private val log by Log

    /**
     * Needs exactly four uppercase letters or digits, a hyphen, then four more, so "dcx4-0000"
     * fails on case and "DCX4-00000" fails on length.
     */
    private val userCodeRegex = Regex("^[A-Z0-9]{4}-[A-Z0-9]{4}$") // For example: DCX4-0000

    /**
     * Re-read on each use; throws ClassCastException if this fragment is hosted by anything other
     * than a ConnectDeviceDialogFragment.
     */
    private val connectDeviceDialogFragment get() = parentFragment as ConnectDeviceDialogFragment

    /**
     * Fragment-scoped view model, so its flags outlive configuration changes that recreate the
     * view.
     */
    private val scanCodeViewModel: ScanCodeViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val closeBtn = view.findViewById<ImageView>(R.id.closeBtn)
        closeBtn.setImageResource(R.drawable.ic_close)
        UiUtils.onTap(closeBtn) {
            close()
        }

        // Each new view allows one permission request from onResume. Once that request is used,
        // later resumes with permission still missing do nothing until openSettings sets this
        // again.
        scanCodeViewModel.shouldRequestPermissions = true
    }

    override fun close() {
        connectDeviceDialogFragment.close()
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, including the return from the system prompt or the settings
        // screen, so scanning restarts whenever permission is present.
        if (isCameraPermissionGranted()) {
            startScan()
        } else {
            // Request camera permission if not granted
            requestCameraPermission()
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops the camera while the fragment is not in the foreground; startScan opens it again.
        pauseScan()
    }

    @Suppress("DEPRECATION")
    private fun requestCameraPermission() {
        // Both flags must allow the request. shouldRequestPermissions limits requests to one per
        // view or settings visit, and pendingCameraPermissionRequest blocks a second request while
        // one is outstanding.
        if (scanCodeViewModel.shouldRequestPermissions &&
            !scanCodeViewModel.pendingCameraPermissionRequest
        ) {
            scanCodeViewModel.shouldRequestPermissions = false
            scanCodeViewModel.pendingCameraPermissionRequest = true
            // Recorded before the prompt, because the rationale flag changes once the user
            // answers; comparing the value before and after the prompt tells a normal denial from
            // a permanent one.
            scanCodeViewModel.initialShouldShowCameraPermissionRationale =
                shouldShowCameraPermissionRationale()
            requestPermissions(
                arrayOf(Manifest.permission.CAMERA),
                CAMERA_PERMISSION_REQUEST_CODE
            )
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            // When grantResults is empty, no handler runs and the flags keep their values.
            if (grantResults.isNotEmpty()) {
                // Check if camera permission is granted
                if (permissions.firstOrNull() == Manifest.permission.CAMERA &&
                    grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED
                ) {
                    onCameraPermissionGranted()
                } else {
                    // A rationale flag that is true before or after the prompt counts as a normal
                    // denial, and the fragment just closes. Example: on a first request the flag
                    // is false before the prompt and becomes true after a plain denial, which
                    // leads to onCameraPermissionDenied. If the flag is false both times, the
                    // permission is treated as permanently denied and the settings dialog is
                    // offered.
                    if (shouldShowCameraPermissionRationale() ||
                        scanCodeViewModel.initialShouldShowCameraPermissionRationale
                    ) {
                        onCameraPermissionDenied()
                    } else {
                        onCameraPermissionDeniedPermanently()
                    }
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    private fun onCameraPermissionGranted() {
        // Each outcome clears the pending flag so that a later requestCameraPermission can go
        // ahead.
        scanCodeViewModel.pendingCameraPermissionRequest = false
        startScan()
    }

    private fun onCameraPermissionDenied() {
        scanCodeViewModel.pendingCameraPermissionRequest = false
        close()
    }

    private fun onCameraPermissionDeniedPermanently() {
        scanCodeViewModel.pendingCameraPermissionRequest = false
        handlePermissionDeniedError()
    }

    private fun isCameraPermissionGranted(): Boolean {
        return ActivityCompat.checkSelfPermission(
            requireActivity(),
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun shouldShowCameraPermissionRationale(): Boolean {
        return ActivityCompat.shouldShowRequestPermissionRationale(
            requireActivity(),
            Manifest.permission.CAMERA
        )
    }

    private fun startScan() {
        view?.let {
            // The view may be gone when this is called, so each step is null-safe and then does
            // nothing.
            val scannerView = it.findViewById<DecoratedBarcodeView>(R.id.decoratedBarcodeView)
            scannerView?.apply {
                // resume() opens the camera. decodeSingle delivers only the next barcode to
                // barcodeResult, so each scan has to be started again.
                resume()
                decodeSingle(this@ScanCodeFragment)
            }
        }
    }

    private fun pauseScan() {
        view?.let {
            val scannerView = it.findViewById<DecoratedBarcodeView>(R.id.decoratedBarcodeView)
            scannerView?.pause()
        }
    }

    override fun restartScan() {
        view?.let {
            val scannerView = it.findViewById<DecoratedBarcodeView>(R.id.decoratedBarcodeView)
            // Starts a single decode only and does not call resume(), so it relies on the camera
            // still running from startScan.
            scannerView?.decodeSingle(this)
        }
    }

    override fun barcodeResult(result: BarcodeResult) {
        // Vibrate to confirm the scan
        vibrate()

        // Validate the user code and proceed
        val isCodeValid = validateUserCode(result.text)
        // Approval runs only for text that matches userCodeRegex; any other barcode shows the
        // invalid-scan dialog, and scanning waits for restartScan.
        if (isCodeValid) {
            approveDevice(result.text)
        } else {
            handleInvalidScanError(result)
        }
    }

    @Suppress("DEPRECATION")
    private fun vibrate() {
        // Vibrate for scan response
        // 200 ms pulse.
        (requireActivity().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(200)
    }

    private fun validateUserCode(result: String): Boolean {
        return userCodeRegex.matches(result)
    }

    private fun approveDevice(userCode: String) {
        // Approve the device grant in the background and report the outcome on the main thread
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                scanCodeViewModel.approveDevice(userCode)
                withContext(Dispatchers.Main) { handleApprovalSuccess() }
            } catch (error: MimiCoreException.OAuth2Response) {
                withContext(Dispatchers.Main) { handleApprovalError(error) }
            } catch (error: MimiCoreException.Generic) {
                withContext(Dispatchers.Main) { handleGenericError(error) }
            }
        }
    }

    private fun handleApprovalSuccess() {
        // requireView throws if the view is gone by the time the approval returns.
        requireView().apply {
            // Update the ScanCodeFragment to show success
            findViewById<LottieAnimationView>(R.id.activityIndicator).visibility = View.VISIBLE
            // Hides the camera preview and the scan instructions, so only the title and the
            // checkmark remain.
            findViewById<DecoratedBarcodeView>(R.id.decoratedBarcodeView).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.scanSteps).visibility = View.GONE

            // Update the title
            val titleTv = findViewById<TextView>(R.id.titleTv)
            titleTv.text = resources.getString(R.string.device_auth_tv_scan_message_success)

            // Show the checkmark animation
            ActivityIndicator(findViewById(R.id.activityIndicator)).showAnimation(
                ActivityIndicator.State.SUCCESS, true
            )

            // Close dialog after a brief delay
            lifecycleScope.launch {
                // Runs on lifecycleScope, so if the fragment is destroyed during the 2000 ms wait,
                // close() is never called.
                delay(SUCCESS_SCREEN_DELAY_MS)
                close()
            }
        }
    }

    private fun handleApprovalError(error: MimiCoreException.OAuth2Response) {
        // Show the regular error page
        log.i("Could not approve device grant", error)
        // OAuth2 rejections and generic failures both show the same general error dialog; only the
        // log message and level differ.
        showDialog(GeneralErrorDialogFragment::class.java)
    }

    private fun handleInvalidScanError(result: BarcodeResult) {
        log.d("Invalid scan result: ${result.text}")
        // Not a valid user code => show error
        showDialog(InvalidScanDialogFragment::class.java)
    }

    private fun handleGenericError(error: MimiCoreException.Generic) {
        log.w("Error during device approval. Device is probably offline", error)
        // Something went horribly wrong => show error
        showDialog(GeneralErrorDialogFragment::class.java)
    }

    private fun handlePermissionDeniedError() {
        showDialog(PermissionDeniedDialogFragment::class.java)
    }

    private fun showDialog(clazz: Class<out DialogFragment>) {
        // Only one error dialog is shown at a time. Later errors are dropped until onDialogClosed
        // clears the flag, which ScanDialogFragment does before it retries, closes or opens
        // settings.
        if (!scanCodeViewModel.isDialogShown) {
            // Reflective construction requires each dialog class to have a public no-argument
            // constructor.
            val dialog = clazz.newInstance()
            dialog.show(childFragmentManager, "error_dialog")
            scanCodeViewModel.isDialogShown = true
        }
    }

    override fun onDialogClosed() {
        scanCodeViewModel.isDialogShown = false
    }

    override fun openSettings() {
        // Create an intent to open the app's settings page
        val intent = Intent().apply {
            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            data = Uri.fromParts("package", requireActivity().packageName, null)
        }
        // Start the settings screen
        requireActivity().startActivity(intent)
        // Lets the next onResume, after returning from settings, request the permission again if
        // it is still missing.
        scanCodeViewModel.shouldRequestPermissions = true
    }
}
