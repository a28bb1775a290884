/*
 * Hearing test result screen built on PersonalizationProfileFragment and backed by
 * HearingTestResultViewModel. onActivityCreated optionally swaps the branding logo and renders any
 * cards the view model already holds. It then observes the cards, last test date, error flag and
 * header title, each tied to the view lifecycle, and finally sets fixed texts on two card
 * subtitles.
 */
package io.mimi.sdk.hearingtest.result

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.observe
import io.mimi.sdk.authflow.util.Utils.hideErrorView
import io.mimi.sdk.authflow.util.Utils.showErrorView
import io.mimi.sdk.hearingtest.MimiHearingTestFragment
import io.mimi.sdk.profile.R
import io.mimi.sdk.profile.personalization.PersonalizationProfileFragment
import java.text.SimpleDateFormat
import java.util.Date

class HearingTestResultFragment : PersonalizationProfileFragment() {

    override val viewModel by viewModels<HearingTestResultViewModel>()

    override val layoutId = R.layout.fragment_hearing_test_result

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // A drawable id of 0 or less means no custom logo, so the layout's default image stays.
        if (MimiHearingTestFragment.bottomLogoDrawable > 0) {
            requireView().findViewById<ImageView>(R.id.brandingIv)
                    .setImageResource(MimiHearingTestFragment.bottomLogoDrawable)
        }

        // Cards already held are shown at once, before the observer is attached.
        viewModel.cards.value?.let {
            setDisplayedCards(it)
        }
        viewModel.cards.observe(viewLifecycleOwner) { cardsList ->
            setDisplayedCards(cardsList)
        }
        viewModel.lastTestDateLiveData.observe(viewLifecycleOwner, ::updateLastTestDateOnHeader)
        viewModel.showError.observe(viewLifecycleOwner, ::showError)
        viewModel.titleInHeader.observe(viewLifecycleOwner) { headerText ->
            requireView().findViewById<TextView>(R.id.titleTv).text =
                    headerText.first ?: getString(headerText.second)
        }

        updateCardsTexts()
    }

    /**
     * Both extra hooks are left empty on this screen.
     */
    override fun onCreateExtra() {
    }

    override fun onCreateViewExtra(view: View) {
    }

    override fun updateDisplayMode() {
        // Display-mode handling is passed on to MimiHearingTestFragment with this fragment.
        MimiHearingTestFragment.updateDisplayMode(this)
    }

    private fun updateCardsTexts() {
        // The safe calls leave the text alone when the layout has no such subtitle view.
        requireView().findViewById<TextView>(R.id.completeYourHearingSubtitle)?.text =
                getString(R.string.ht_learn_how_well)
        requireView().findViewById<TextView>(R.id.refreshHearingIDSubtitle)?.text =
                getString(R.string.profile_state_health_card_hearingidreminder_message)
    }

    private fun showError(show: Boolean) {
        val view = requireView()
        if (show) {
            view.showErrorView(R.string.ht_wrong_no_calculate)
        } else {
            view.hideErrorView()
        }
    }

    private fun updateLastTestDateOnHeader(date: Date?) {
        // A null date shows the no-tests message; otherwise the date is formatted in the default
        // locale's date style.
        val headerText = date?.let {
            getString(R.string.ht_based_on_test_taken_format,
                    SimpleDateFormat.getDateInstance().format(date))
        } ?: getString(R.string.ht_no_tests_yet)
        requireView().findViewById<TextView>(R.id.htDescriptionTv).text = headerText
    }
}
