/*
 * Robolectric tests of the connect-device sheet. Each test continues to the scan screen and then
 * feeds scan results straight into the ScanCodeFragment instead of the camera. A registered code
 * is approved and closes the sheet. A malformed code shows the invalid-scan dialog and pauses
 * decoding until retry. An unregistered code shows the general error. A denied camera permission
 * offers the settings. sheet, scan and errorDialog are looked up afresh on each read, so they
 * follow fragments as they come and go.
 */
package io.mimi.sdk.authflow.fragment.connectdevice

import android.Manifest
import android.app.Application
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.test.core.app.ApplicationProvider
import org.robolectric.RobolectricTestRunner
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import io.mimi.sdk.authflow.AuthFlow
import io.mimi.sdk.authflow.R
import io.mimi.sdk.core.MimiCore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ConnectDeviceTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private val sheet get() = activity.supportFragmentManager.findFragmentByTag("connect_device") as DialogFragment?
    private val scan get() = sheet!!.childFragmentManager.fragments.single() as ScanCodeFragment
    private val errorDialog get() = scan.childFragmentManager.findFragmentByTag("error_dialog") as DialogFragment?

    /** Opens the sheet and continues to the scan screen, signed in, with the camera [granted] or not. */
    private fun startScanning(granted: Boolean = true) {
        runBlocking { MimiCore.authController.authenticateAnonymously() }
        if (granted) shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.CAMERA)
        AuthFlow.showConnectDeviceDialog(activity)
        idle()
        sheet!!.requireView().findViewById<TextView>(R.id.continueBtn).performClick()
        idle()
    }

    private fun scanned(text: String) {
        scan.barcodeResult(BarcodeResult(Result(text, null, null, BarcodeFormat.QR_CODE), null))
        // Approval completes asynchronously, so this polls up to 100 times, 20 ms apart, until an
        // error dialog appears or the title changes from the scan title.
        repeat(100) { idle(); if (errorDialog != null || scanTitle() != activity.getString(R.string.device_auth_tv_scan_title)) return; Thread.sleep(20) }
    }

    private fun scanTitle() = scan.requireView().findViewById<TextView>(R.id.titleTv).text.toString()

    private fun tapDialogButton(which: Int) {
        (errorDialog!!.dialog as AlertDialog).getButton(which).performClick()
        idle()
    }

    @Test
    fun continueLeadsToScanning() {
        startScanning()
        assertNotNull(scan.requireView().findViewById<DecoratedBarcodeView>(R.id.decoratedBarcodeView))
    }

    @Test
    fun validCodeIsApprovedAndTheSheetCloses() {
        // Registers this code with the auth controller so that approving it succeeds.
        MimiCore.authController.registerDeviceCode("DCX4-0000")
        startScanning()
        scanned("DCX4-0000")
        assertEquals(activity.getString(R.string.device_auth_tv_scan_message_success), scanTitle())
        // Advances simulated time by two seconds, after which the sheet must be gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertNull(sheet)
    }

    @Test
    fun invalidCodeShowsItsDialogAndRetryScansAgain() {
        startScanning(granted = false)
        // Same shape as the valid code but in lower case; it must be rejected as invalid.
        scanned("dcx4-0000")
        assertTrue(errorDialog is InvalidScanDialogFragment)
        val barcodeView = scan.requireView().findViewById<DecoratedBarcodeView>(R.id.decoratedBarcodeView).barcodeView
        // decodeMode is private in BarcodeView, so reflection reads it; it must be NONE while the
        // dialog shows and SINGLE again after retry.
        val decodeMode = BarcodeView::class.java.getDeclaredField("decodeMode").apply { isAccessible = true }
        assertEquals("NONE", decodeMode.get(barcodeView).toString())
        tapDialogButton(DialogInterface.BUTTON_POSITIVE)
        assertNull(errorDialog)
        assertEquals("SINGLE", decodeMode.get(barcodeView).toString())
        // After retry, a second bad scan must show the dialog again.
        scanned("not a code")
        assertTrue(errorDialog is InvalidScanDialogFragment)
    }

    @Test
    fun approvalErrorShowsTheGeneralError() {
        startScanning()
        // An unregistered code fails at approval and shows the general error; its negative button
        // closes the whole sheet.
        scanned("ZZZZ-9999")
        assertTrue(errorDialog is GeneralErrorDialogFragment)
        tapDialogButton(DialogInterface.BUTTON_NEGATIVE)
        assertNull(sheet)
    }

    @Test
    fun permanentlyDeniedCameraShowsTheSettingsDialog() {
        startScanning(granted = false)
        @Suppress("DEPRECATION")
        scan.onRequestPermissionsResult(1, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()
        assertTrue(errorDialog is PermissionDeniedDialogFragment)
        tapDialogButton(DialogInterface.BUTTON_POSITIVE)
        // The settings dialog's positive button must start the application-details settings
        // screen.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }
}
