/*
 * Onboarding profile screen that wires its two entry buttons and scrolls to cards in answer to
 * onboarding events. The events flow through an activity-scoped view model, so taps here and
 * publishes from other fragments of the same activity all reach the observer set up in
 * onViewCreated. Tapping create publishes TEST_YOUR_EARS, runs the motion layout reveal and
 * scrolls to the create card. The already-have link starts the auth flow through the inherited
 * profile event view model.
 */
package io.mimi.sdk.common.base

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.annotation.LayoutRes
import androidx.cardview.widget.CardView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import io.mimi.sdk.common.OnboardingEvent
import io.mimi.sdk.common.OnboardingEventViewModel
import io.mimi.sdk.common.animateFloat
import io.mimi.sdk.profile.R
import io.mimi.sdk.profile.base.BaseHolyProfileFragment
import io.mimi.sdk.ux.util.UiUtils.onTap

open class BaseOnboardingProfileFragment(@LayoutRes layoutId: Int) : BaseHolyProfileFragment(layoutId) {

    /**
     * Shared across the activity, so fragments in the same activity publish to and observe one
     * event stream.
     */
    private val onboardingEventViewModel by activityViewModels<OnboardingEventViewModel>()

    override val holyBottomPadding: Int = 260

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val cardsLayout = view.findViewById<View>(R.id.cardsLayout)
        val alreadyHaveId = view.findViewById<View>(R.id.alreadyHaveTv)
        val createHearingIdButton = view.findViewById<Button>(R.id.createHearingIdBtn)
        val createHearingIdCard = view.findViewById<CardView>(R.id.createHearingIdCard)

        createHearingIdButton.onTap {
            onboardingEventViewModel.events.publish(OnboardingEvent.TEST_YOUR_EARS)
            revealCards()
            scrollToCard(createHearingIdCard)
        }

        alreadyHaveId.onTap {
            profileEventViewModel.launch(ProfileEvent.AUTH_FLOW)
        }

        // Bound to the view lifecycle, so it stops when the view is destroyed. Cards missing from
        // cardsLayout are skipped by the safe calls, and all other events are ignored.
        onboardingEventViewModel.events.observe(viewLifecycleOwner, Observer { event ->
            when (event) {
                OnboardingEvent.ESTIMATE_QUICKLY -> {
                    cardsLayout.findViewById<View>(R.id.estimateHearingCard)?.let {
                        scrollToCard(it)
                    }
                }
                OnboardingEvent.TEST_YOUR_EARS -> {
                    cardsLayout.findViewById<View>(R.id.createHearingIdCard)?.let {
                        scrollToCard(it)
                    }
                }
                else -> Unit
            }
        })
    }

    /**
     * Animates progress from its current value to 1, with 500 as the duration argument to
     * animateFloat. It does nothing while motionLayout is null.
     */
    private fun revealCards() {
        motionLayout?.let { motionLayout ->
            animateFloat(motionLayout.progress, 1f, 500) { value ->
                motionLayout.progress = value
            }
        }
    }
}
