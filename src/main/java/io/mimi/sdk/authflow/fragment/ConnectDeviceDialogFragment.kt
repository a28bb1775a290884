/*
 * Runs the connect-device sheet at full height by swapping child fragments in its content
 * container. The explanation shows first, the scan screen replaces it on request, and close
 * dismisses the whole sheet.
 */
package io.mimi.sdk.authflow.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import io.mimi.sdk.authflow.R
import io.mimi.sdk.authflow.fragment.connectdevice.ScanCodeFragment
import io.mimi.sdk.authflow.fragment.connectdevice.ScanExplanationFragment

/** The connect-device sheet: the explanation, then the scan screen. */
internal class ConnectDeviceDialogFragment : BaseBottomSheetDialogFragment() {

    override val fullHeight = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Skipped on recreation, where the child fragment manager restores the current screen.
        if (savedInstanceState == null) show(ScanExplanationFragment.instance())
    }

    fun showScanCodeFragment() = show(ScanCodeFragment.instance())

    fun close() = dismissAllowingStateLoss()

    private fun show(fragment: Fragment) {
        childFragmentManager.beginTransaction().replace(R.id.bottomSheetContent, fragment).commit()
    }
}
