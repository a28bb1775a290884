/*
 * Gives card fragments three ways to open other screens. The profile and hearing-test screens open
 * with a clip-reveal animation sized to this fragment's view. The test flow opens from a lifecycle
 * coroutine, wrapped in runAuthenticated.
 */
package io.mimi.sdk.profile.base

import android.os.Bundle
import androidx.core.app.ActivityOptionsCompat
import androidx.lifecycle.lifecycleScope
import io.mimi.sdk.common.base.XmlFragment
import io.mimi.sdk.common.runAuthenticated
import io.mimi.sdk.hearingtest.MimiHearingTestActivity
import io.mimi.sdk.profile.MimiProfileActivity
import io.mimi.sdk.testflow.activity.TestFlowActivity
import kotlinx.coroutines.launch

abstract class BaseCardFragment : XmlFragment() {

    protected fun showProfileActivity() {
        requireActivity().run {
            // The qualified receiver calls the fragment's startActivity, not the activity's.
            this@BaseCardFragment.startActivity(
                MimiProfileActivity.intent(this),
                animationOpts,
            )
        }
    }

    protected fun showHTActivity() {
        requireActivity().run {
            this@BaseCardFragment.startActivity(
                MimiHearingTestActivity.intent(this),
                animationOpts,
            )
        }
    }

    protected fun showTestFlowActivity() {
        // lifecycleScope cancels this coroutine when the fragment's lifecycle is destroyed.
        lifecycleScope.launch {
            runAuthenticated {
                requireActivity().run {
                    // This resolves to the activity's own startActivity, with no reveal animation.
                    startActivity(TestFlowActivity.intent(this))
                }
            }
        }
    }

    /**
     * The reveal grows from the view's top-left corner (0, 0) to its measured size. requireView
     * throws when no view exists, so this is valid only while the view is alive.
     */
    private val animationOpts: Bundle?
        get() = requireView().run {
            ActivityOptionsCompat.makeClipRevealAnimation(
                this,
                0,
                0,
                measuredWidth,
                measuredHeight
            )
        }.toBundle()
}
