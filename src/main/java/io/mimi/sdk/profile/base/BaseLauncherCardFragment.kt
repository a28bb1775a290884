/*
 * Base for launcher cards that open SDK screens. The profile and hearing test activities start
 * with a clip-reveal animation grown from this fragment's view; the test flow starts without one,
 * from a lifecycleScope coroutine and only inside runAuthenticated.
 */
package io.mimi.sdk.profile.base

import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import io.mimi.sdk.common.runAuthenticated
import io.mimi.sdk.hearingtest.MimiHearingTestActivity
import io.mimi.sdk.profile.MimiProfileActivity
import io.mimi.sdk.testflow.activity.TestFlowActivity
import kotlinx.coroutines.launch

abstract class BaseLauncherCardFragment(@LayoutRes layoutId: Int) : Fragment(layoutId) {

    protected fun showProfileActivity() {
        startActivity(
            MimiProfileActivity.intent(requireActivity()),
            getAnimationOpts()
        )
    }

    protected fun showHTActivity() {
        startActivity(
            MimiHearingTestActivity.intent(requireActivity()),
            getAnimationOpts()
        )
    }

    protected fun showTestFlowActivity() {
        // The coroutine is cancelled with the fragment's lifecycle. requireActivity runs inside
        // the block, so the fragment must still be attached when the block executes.
        lifecycleScope.launch {
            runAuthenticated {
                requireActivity().run {
                    startActivity(TestFlowActivity.intent(this))
                }
            }
        }
    }

    /**
     * The reveal starts at the view's top-left corner and spans its measured size; requireView
     * throws if the fragment has no view.
     */
    private fun getAnimationOpts(): Bundle? = with(requireView()) {
        ActivityOptionsCompat
            .makeClipRevealAnimation(this, 0, 0, measuredWidth, measuredHeight)
            .toBundle()
    }
}
