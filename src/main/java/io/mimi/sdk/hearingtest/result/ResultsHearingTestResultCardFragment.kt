/*
 * Shows the user's hearing grade on a card, with a loading spinner until the view model's grade is
 * delivered. Loading starts on when the view is ready, then each grade emission fills in the
 * title, subtitle, icon and button and turns the spinner off. Tapping either the card overlay or
 * the test button calls showHTActivity.
 */
package io.mimi.sdk.hearingtest.result

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import io.mimi.sdk.common.colorImage
import io.mimi.sdk.profile.R
import io.mimi.sdk.profile.base.BaseCardFragment
import io.mimi.sdk.ux.util.ActivityIndicator
import io.mimi.sdk.ux.util.UiUtils.onTap
import kotlinx.coroutines.launch

class ResultsHearingTestResultCardFragment : BaseCardFragment() {


    override val layoutId: Int = R.layout.fragment_hearing_test_result_launcher_card


    private val viewModel by viewModels<HearingTestResultViewModel>()

    /**
     * A getter because the view does not exist while the fragment is constructed (requireView() would
     * throw before onCreateView), and a recreated view has a new spinner.
     */
    private val activityIndicator: ActivityIndicator get() = ActivityIndicator(requireView().findViewById(R.id.loadingIv))


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        showLoadingState(true)
        // Tied to viewLifecycleOwner, so the observer is dropped when the view is destroyed; a
        // null grade also counts as a result and ends loading.
        viewModel.grade.observe(viewLifecycleOwner) { updateCardUI(it) }
        requireView().findViewById<View>(R.id.hearingIdCardOverlay).onTap { showHTActivity() }
        requireView().findViewById<Button>(R.id.testEarsBtn).onTap { showHTActivity() }
    }

    private fun updateCardUI(grade: HearingGrade?) {
        requireView().findViewById<TextView>(R.id.gradeSubtitle).visibility = if (grade != null) View.VISIBLE else View.GONE
        // INVISIBLE rather than GONE keeps the button's space, so the card's layout does not shift
        // once a grade appears.
        requireView().findViewById<Button>(R.id.testEarsBtn).visibility = if (grade == null) View.VISIBLE else View.INVISIBLE
        colorImage(grade, requireView().findViewById(R.id.iconIv), "COLORCHANGEBubble")
        colorImage(grade, requireView().findViewById(R.id.iconIv), "COLORCHANGEBackdrop")
        // A null grade falls back to the ht_dunno string.
        requireView().findViewById<TextView>(R.id.gradeTitle).text = getString(grade?.title ?: R.string.ht_dunno)
        requireView().findViewById<TextView>(R.id.gradeSubtitle).text = if (grade != null) getString(grade.shortDescription) else ""

        showLoadingState(false)
    }


    private fun showLoadingState(showLoad: Boolean) {
        // Runs in lifecycleScope, so the work is cancelled once the fragment's lifecycle is
        // destroyed.
        lifecycleScope.launch {
            if (showLoad) activityIndicator.showAnimation(ActivityIndicator.State.RUNNING, true)
            else activityIndicator.clear()
        }
    }
}
