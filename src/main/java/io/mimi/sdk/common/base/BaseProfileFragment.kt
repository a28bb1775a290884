/*
 * Base for profile screens whose collapsible header is driven by a MotionLayout found in the host
 * activity. While resumed, it installs a transition listener that rounds the header's bottom
 * corners, mirrors progress into two other motion layouts and toggles pager swiping and tab
 * visibility. It also installs a scroll-view touch blocker and a token-refresh failure callback,
 * and onPause removes these. Profile events from an activity-scoped view model start the login,
 * sign-up, test or device flows. Header progress is saved to and restored from the instance state
 * bundle.
 */
package io.mimi.sdk.common.base

import android.graphics.Outline
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.LinearLayout
import androidx.annotation.CallSuper
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.motion.widget.TransitionAdapter
import androidx.core.view.children
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import io.mimi.sdk.authflow.AuthFlow
import io.mimi.sdk.common.ProfileEventViewModel
import io.mimi.sdk.common.displayUserForceLoggedOutMessageDialog
import io.mimi.sdk.common.startTestFlow
import io.mimi.sdk.core.MimiCore
import io.mimi.sdk.profile.R
import io.mimi.sdk.testflow.activity.TestType
import io.mimi.sdk.ux.util.Throttler
import io.mimi.sdk.ux.util.UiUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private const val KEY_PROGRESS = "progress"

abstract class BaseProfileFragment(layoutId: Int) : Fragment(layoutId) {

    /**
     * Scoped to the activity, so events posted by any fragment of the same activity reach this
     * observer.
     */
    internal val profileEventViewModel: ProfileEventViewModel by activityViewModels()

    @Suppress("unused")
    private val profileViewModel: BaseProfileContainerViewModel by activityViewModels()

    /**
     * Looked up in the activity rather than this fragment's view, and cached by lazy on first use.
     */
    protected val motionLayout: MotionLayout? by lazy { requireActivity().findViewById(R.id.motionLayout) }
    private val motionLayoutMainContent: MotionLayout? by lazy { requireActivity().findViewById(R.id.motionLayoutMainContent) }
    /**
     * This one is searched in the fragment's own view; if it is first read before the view exists,
     * lazy keeps the null.
     */
    private val motionLayoutViewPagerContent: MotionLayout? by lazy { view?.findViewById(R.id.motionLayoutViewPagerContent) }
    private val cardsLayout: LinearLayout by lazy { requireActivity().findViewById(R.id.cardsLayout) }
    private val scrollView: NestedScrollView? by lazy { requireActivity().findViewById(R.id.scrollView) }
    private val viewPager: ViewPager2? by lazy { requireActivity().findViewById(R.id.htHeaderPager) }

    /**
     * Twice the card corner dimension; this is the full radius that adjustHeaderCorners scales by
     * header progress.
     */
    private val cardCornerRadius by lazy { resources.getDimensionPixelSize(R.dimen.card_corner_radius) * 2 }
    /**
     * When the activity has a tab layout, its touchable children are disabled once. Otherwise a
     * detached TabLayout with zero tabs is used, so the tab-count checks in the listener see no
     * tabs.
     */
    private val tabLayout: TabLayout by lazy {
        (requireActivity().findViewById<TabLayout>(R.id.tabLayout)?.apply { touchables.forEach { it.isEnabled = false } }
            ?: TabLayout(
                requireContext()
            ))
    }

    /**
     * Number of cards counted back from the end, used by alignLastCardTop; -1 makes that method
     * return at once.
     */
    protected open val lastCardOffset = 0

    protected open fun onCreateViewExtra(view: View) {}

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only layouts that contain a headerBg view get the rounded bottom outline.
        view.findViewById<View>(R.id.headerBg)?.let { addRoundingSupport(it) }

        // TEST_FLOW starts the test flow with no explicit type, while the MT and PTT events pass
        // their TestType.
        profileEventViewModel.observeEvents(viewLifecycleOwner) {pe ->
            when (pe) {
                ProfileEvent.AUTH_FLOW -> startAuthFlow()
                ProfileEvent.SIGNUP_FLOW -> startSignUpFlow()
                ProfileEvent.TEST_FLOW -> startTestFlow()
                ProfileEvent.TEST_FLOW_MT-> startTestFlow(TestType.MT)
                ProfileEvent.TEST_FLOW_PTT -> startTestFlow(TestType.PTT)
                ProfileEvent.CONNECT_DEVICE_FLOW -> startConnectDeviceFlow()
                else -> { }
            }
        }
    }

    protected fun addRoundingSupport(view: View) {
        view.clipToOutline = true
        view.outlineProvider = roundBottomOutlineProvider
    }

    @CallSuper
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Restores the header position saved in onSaveInstanceState; with no saved state the
        // layout keeps its own starting progress.
        savedInstanceState?.let {
            motionLayout?.progress = it.getFloat(KEY_PROGRESS)
        }
    }

    @CallSuper
    override fun onResume() {
        super.onResume()
        setListeners()
        // Applies rounding for the current progress right away, since the listener only fires on
        // later transition changes; with no motion layout, progress counts as 0, fully expanded.
        adjustHeaderCorners(motionLayout?.progress ?: 0.0f)
    }

    @CallSuper
    override fun onPause() {
        super.onPause()
        removeListeners()
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // This uses the same KEY_PROGRESS that onActivityCreated reads back.
        outState.putFloat(KEY_PROGRESS, motionLayout?.progress ?: 0.0f)
    }

    /**
     * A single instance, so setting it on the motion layout and clearing it later always refer to
     * the same object.
     */
    private val motionLayoutListener = object : TransitionAdapter() {
        override fun onTransitionChange(
            motionLayout: MotionLayout,
            startId: Int,
            endId: Int,
            progress: Float
        ) {
            adjustHeaderCorners(progress)
            syncMotionProgress(progress)
            disableViewPagerScrollWhenNotCollapsed(progress)
            hideTabLayout(progress)
        }

        private fun hideTabLayout(progress: Float) {
            // With one tab or none, the tab row is left as it is.
            if (tabLayout.tabCount > 1) {
                tabLayout.children.forEach {
                    // Tabs are hidden only at exactly progress 1; any partial collapse shows them.
                    it.visibility = if (isHeaderFullyCollapsed(progress)) View.GONE else View.VISIBLE
                }
            }
        }

        private fun disableViewPagerScrollWhenNotCollapsed(progress: Float) {
            viewPager?.apply {
                // Swiping pages needs more than one tab and progress of exactly 0; for example,
                // progress 0.01 already disables it.
                isUserInputEnabled = tabLayout.tabCount > 1 && isHeaderFullyExpanded(progress)
            }
        }

        private fun syncMotionProgress(progress: Float) {
            // Keep the 2 parallel Motion Layouts in sync.
            motionLayoutViewPagerContent?.setProgress(progress)
            motionLayoutMainContent?.setProgress(progress)
        }

        /**
         * Progress 1 means the header is fully collapsed, 0 means fully expanded.
         */
        private fun isHeaderFullyCollapsed(progress: Float) = progress == 1f

        private fun isHeaderFullyExpanded(progress: Float) = progress == 0f
    }

    private fun setListeners() {
        // consume touch events on the scroll view while a card scroll is in progress
        scrollView?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                return interceptScrollEvents
            }
        })
        motionLayout?.setTransitionListener(motionLayoutListener)

        // Starts unblocked after each resume, whatever state a scroll before the pause left
        // behind.
        interceptScrollEvents = false
        // Launched in lifecycleScope so the dialog is built on the main dispatcher; the flag is
        // true only for a non-null, non-anonymous user.
        MimiCore.setFailedToRefreshTokenForUser { mimiUser ->
            lifecycleScope.launch {
                displayUserForceLoggedOutMessageDialog(
                    requireContext(),
                    mimiUser != null && !mimiUser.anonymous
                )
            }
        }
    }

    private fun removeListeners() {
        /** Remove the listeners set in setListeners. */
        MimiCore.setFailedToRefreshTokenForUser(null)
        scrollView?.setOnTouchListener(null)
        motionLayout?.setTransitionListener(null)
    }

    /**
     * For a header whose height is MATCH_PARENT, the radius peaks mid-transition: progress 0.25
     * gives multiplier 0.5, 0.5 gives 1, and 0.75 gives 0.5. Any other header is fully rounded
     * when expanded and square when collapsed; progress 0.25 gives 0.75 of cardCornerRadius.
     */
    protected fun adjustHeaderCorners(progress: Float) {
        val headerBg = view?.findViewById<View>(R.id.headerBg)
        val isFullHeader = headerBg != null && headerBg.layoutParams != null && headerBg.layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT
        val radiusMultiplier = if (isFullHeader) { (if (progress < 0.5f) progress else 1 - progress) * 2 } else 1 - progress
        roundBottomOutlineProvider.cornerRadius = cardCornerRadius * radiusMultiplier
    }

    private fun alignLastCardTop() {
        // -1 opts out of the bottom padding.
        if (lastCardOffset == -1) return
        // Offset 0 selects the last card and offset 1 the card before it.
        val lastCard = cardsLayout.getChildAt(cardsLayout.childCount - (lastCardOffset + 1))
        val params = lastCard.layoutParams as ViewGroup.MarginLayoutParams
        val cardMarginTop = params.topMargin

        var topPadding = scrollView?.measuredHeight ?: (0 - lastCard.measuredHeight - (cardMarginTop * 2))
        // when lastCardOffset is one, also subtract the height and margins of the last card
        if (lastCardOffset == 1)
            topPadding -= cardsLayout.getChildAt(cardsLayout.childCount - 1).measuredHeight + (cardMarginTop * 2)

        // Padding is applied, as bottom padding, only when the result is positive; otherwise the
        // current padding stays.
        if (topPadding > 0)
            cardsLayout.setPadding(cardsLayout.paddingLeft, cardsLayout.paddingTop, cardsLayout.paddingRight, topPadding)
    }

    /**
     * Every view tapped through onTapT shares this fragment's one Throttler instance.
     */
    protected fun View.onTapT(action: () -> Any?) = UiUtils.onTap(this, throttler, action)

    private val throttler : Throttler = Throttler()

    internal fun startAuthFlow() {
        AuthFlow.showLoginDialog(requireActivity())
    }

    internal open fun startSignUpFlow() {
        AuthFlow.showSignUpDialog(requireActivity())
        // After opening the dialog, also returns the header to its expanded start and the scroll
        // view to the top.
        expandAndScrollToTop()
    }

    protected fun expandAndScrollToTop() {
        // transitionToStart animates the header back to progress 0, fully expanded.
        motionLayout?.transitionToStart()
        scrollView?.smoothScrollTo(0, 0)
    }

    private fun startConnectDeviceFlow() {
        AuthFlow.showConnectDeviceDialog(requireActivity())
    }


    /** While set, touch events on the scroll view are consumed during a programmatic scroll. */
    private var interceptScrollEvents = false
    /**
     * Only the latest unblock timer is kept; a new scroll request cancels the previous one.
     */
    private var enableScrollJob: Job? = null

    protected fun scrollToCard(cardView: View) {
        disableTouchWhileScrolling()
        // Index in cardsLayout decides the scroll: only the first two cards scroll. A view at
        // index 2 or later, or one not in the layout (-1), returns without scrolling but still
        // leaves touches blocked for the timer.
        when (cardsLayout.indexOfChild(cardView)) {
            // the first card scrolls to the top, the second to the bottom
            0 -> scrollView?.fullScroll(View.FOCUS_UP)
            1 -> scrollView?.fullScroll(View.FOCUS_DOWN)
            else -> return
        }
    }

    private fun disableTouchWhileScrolling() {
        interceptScrollEvents = true
        enableScrollJob?.cancel()
        enableScrollJob = lifecycleScope.launch {
            // Touches stay blocked for 500 ms after the last scroll request.
            delay(500)
            interceptScrollEvents = false
        }
    }

    private val roundBottomOutlineProvider = object : ViewOutlineProvider() {
        var cornerRadius = 0f
        override fun getOutline(view: View, outline: Outline) {
            // The rect starts one radius above the view's top, so the top corners fall outside the
            // view and only the bottom corners appear rounded.
            outline.setRoundRect(0, -cornerRadius.toInt(), view.width, view.height, cornerRadius)
        }
    }
}
