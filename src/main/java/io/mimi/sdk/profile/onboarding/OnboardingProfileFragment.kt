/*
 * Inflates the onboarding layout, shows or hides each card as the view model's card list changes,
 * and wires the start-test and estimate buttons. The year picker is bounded and preset from the
 * view model's years triple. Submitting a year runs in the lifecycle scope: on success
 * updateDisplayMode lets subclasses react, and on a MimiCoreException an error dialog is shown.
 */
package io.mimi.sdk.profile.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import io.mimi.sdk.common.Card
import io.mimi.sdk.common.base.BaseOnboardingProfileFragment
import io.mimi.sdk.common.displaySomethingWrongDialog
import io.mimi.sdk.common.startTestFlow
import io.mimi.sdk.core.MimiCoreException
import io.mimi.sdk.profile.R
import io.mimi.sdk.ux.util.UiUtils.onTap
import io.mimi.sdk.ux.util.UiUtils.setGone
import kotlinx.coroutines.launch

/**
 * Onboarding: the create-hearing-ID card starts the test flow; the estimate-hearing card takes a year of birth,
 * which moves the user past onboarding.
 */
open class OnboardingProfileFragment : BaseOnboardingProfileFragment(0) {

    /**
     * Subclasses may swap the layout. Every view is looked up by id and may be absent, but a
     * layout that has yearPicker must also have estimateBtn.
     */
    open val layoutId: Int = R.layout.fragment_profile_onboarding

    open val viewModel: OnboardingViewModel by viewModels()

    /**
     * The base class gets layout 0, so the view is inflated here from layoutId, and
     * onCreateViewExtra then runs on the new view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(layoutId, container, false).also { onCreateViewExtra(it) }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val view = requireView()
        // Every Card value is checked on each update. A card's view is hidden when the card is
        // missing from the list and shown when it is present, and a card with no view in the
        // layout is skipped.
        viewModel.cards.observe(viewLifecycleOwner) { cards ->
            Card.values().forEach { card -> view.findViewById<View>(card.layoutId)?.setGone(card !in cards) }
        }
        view.findViewById<View>(R.id.startTestBtn)?.onTap { startTestFlow() }

        // Layouts without a year picker stop here, so the estimate button is wired only when the
        // picker exists.
        val yearPicker = view.findViewById<NumberPicker>(R.id.yearPicker) ?: return
        // years is read as (min, default, max). With (1900, 1980, 2010) the picker spans 1900–2010
        // and starts on 1980.
        yearPicker.minValue = viewModel.years.first
        yearPicker.maxValue = viewModel.years.third
        yearPicker.value = viewModel.years.second
        // The value is read at tap time, so the year the user scrolled to is the one sent.
        view.findViewById<View>(R.id.estimateBtn).onTap { submitYearOfBirth(yearPicker.value) }
    }

    private fun submitYearOfBirth(year: Int) {
        // Launched in the fragment's lifecycleScope, so the request is cancelled if the fragment
        // is destroyed.
        lifecycleScope.launch {
            try {
                viewModel.submitYearOfBirth(year)
                updateDisplayMode()
            } catch (e: MimiCoreException) {
                displaySomethingWrongDialog(requireContext(), R.string.profile_onboarding_year_error)
            }
        }
    }

    /**
     * Called once the year of birth is stored. MimiProfileFragment already swaps this screen when the user
     * changes; screens in other containers override this.
     */
    open fun updateDisplayMode() {}
}
