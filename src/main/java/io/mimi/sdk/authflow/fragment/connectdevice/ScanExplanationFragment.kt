/*
 * Shows the intro screen before scanning. It hides the logo and subtitle, sets a centred prompt as
 * the title, and sends both buttons to the parent ConnectDeviceDialogFragment. That parent either
 * closes the whole flow or switches to the scan-code screen.
 */
package io.mimi.sdk.authflow.fragment.connectdevice

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import io.mimi.sdk.authflow.R
import io.mimi.sdk.authflow.fragment.ConnectDeviceDialogFragment
import io.mimi.sdk.ux.util.UiUtils

internal class ScanExplanationFragment : Fragment(R.layout.fragment_connectdevice_explanation) {

    companion object {
        internal fun instance(): ScanExplanationFragment = ScanExplanationFragment()
    }

    /**
     * Re-cast on every use; any other parent type throws ClassCastException.
     */
    private val connectDeviceDialogFragment get() = parentFragment as ConnectDeviceDialogFragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val closeBtn = view.findViewById<ImageView>(R.id.closeBtn)
        closeBtn.setImageResource(R.drawable.ic_close)
        UiUtils.onTap(closeBtn) {
            close()
        }

        // The layout's logo and subtitle are not used on this screen, so both are hidden.
        view.findViewById<ImageView>(R.id.logoIv).visibility = View.GONE
        view.findViewById<TextView>(R.id.subtitleTv).visibility = View.GONE

        val titleTv = view.findViewById<TextView>(R.id.titleTv)
        titleTv.text = resources.getString(R.string.device_auth_tv_landing_prompt)
        titleTv.gravity = Gravity.CENTER

        UiUtils.onTap(view.findViewById<Button>(R.id.continueBtn)) {
            continueScan()
        }
    }

    private fun close() {
        connectDeviceDialogFragment.close()
    }

    /**
     * Hands navigation to the parent, which shows the scan screen; camera permission is requested
     * only there.
     */
    private fun continueScan() {
        connectDeviceDialogFragment.showScanCodeFragment()
    }
}
