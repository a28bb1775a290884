/*
 * Gives profile fragments access to an optional earPrintArtwork view. After the view is created,
 * it is found by id, given rounding support and given a bottom padding taken from the subclass's
 * holyBottomPadding through getPx; subclasses can later enable it or set its progress. Every call
 * is a no-op when the layout has no such view.
 */
package io.mimi.sdk.profile.base

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import io.mimi.sdk.common.base.BaseProfileFragment
import io.mimi.sdk.profile.R
import io.mimi.sdk.profile.base.earprint.EarPrintArtworkView
import io.mimi.sdk.ux.util.getPx

abstract class BaseHolyProfileFragment(
    @LayoutRes layoutId: Int
) : BaseProfileFragment(layoutId) {

    /**
     * Null before onViewCreated and whenever the layout lacks the earPrintArtwork view.
     */
    private var earPrintArtworkView: EarPrintArtworkView? = null

    protected abstract val holyBottomPadding: Int

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        earPrintArtworkView = view.findViewById(R.id.earPrintArtwork)
        earPrintArtworkView?.let {
            addRoundingSupport(it)
            it.setHolyBottomPadding(
                getPx(
                    holyBottomPadding
                )
            )
        }
    }

    protected fun enableHolyView(isEnabled: Boolean) {
        earPrintArtworkView?.setMimiEnabled(isEnabled)
    }

    /**
     * Percent maps to a fraction without clamping, except that 0 becomes 1: 0 gives 0.01, 45 gives
     * 0.45, 150 gives 1.5.
     */
    protected fun setLinesProgress(percent: Int) {
        var p = percent
        if (p == 0) p = 1

        earPrintArtworkView?.setProgress(p.toFloat() / 100)
    }
}
