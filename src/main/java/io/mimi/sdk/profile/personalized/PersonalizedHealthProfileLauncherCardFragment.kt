/*
 * Card fragment that shows the latest hearing grade from a view model shared with the host
 * activity, picking icon, title and subtitle by the type of the last test taken. It starts in a
 * loading state, observes latestGrade for the view's lifetime, and on each emission redraws the
 * card and clears the spinner. Overlay and button taps both open the profile screen.
 */
package io.mimi.sdk.profile.personalized

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope

import com.airbnb.lottie.LottieAnimationView

import io.mimi.sdk.core.model.config.TestParadigm
import io.mimi.sdk.profile.base.BaseLauncherCardFragment
import io.mimi.sdk.profile.R
import io.mimi.sdk.common.colorImage
import io.mimi.sdk.hearingtest.personalized.HearingGrade
import io.mimi.sdk.hearingtest.personalized.PersonalizedHearingTestViewModel
import io.mimi.sdk.ux.util.ActivityIndicator
import io.mimi.sdk.ux.util.UiUtils

import kotlinx.coroutines.launch

class PersonalizedHealthProfileLauncherCardFragment : BaseLauncherCardFragment(R.layout.fragment_health_profile_result_launcher_card) {

    /**
     * Scoped to the activity, so the card reads the same grade and results as other fragments of
     * that activity.
     */
    private val viewModel by activityViewModels<PersonalizedHearingTestViewModel>()

    /**
     * A getter because requireView() fails before the view exists, and a recreated view has a new
     * spinner; it is first used by the loading call in onActivityCreated.
     */
    private val activityIndicator get() = ActivityIndicator(requireView().findViewById(R.id.loadingIv))

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The spinner stays until the first latestGrade emission reaches updateCardUI.
        showLoadingState(true)

        // Bound to viewLifecycleOwner so observation stops when the view is destroyed, keeping
        // requireView() in updateCardUI valid.
        viewModel.latestGrade.observe(viewLifecycleOwner) { latestGrade ->
            updateCardUI(latestGrade)
        }

        UiUtils.onTap(requireView().findViewById<View>(R.id.hearingIdCardOverlay)) {
            showProfileActivity()
        }

        UiUtils.onTap(requireView().findViewById<Button>(R.id.testEarsBtn)) {
            showProfileActivity()
        }
    }

    private fun updateCardUI(latestGrade: HearingGrade?) {

        // Results are read once, not observed; if they are null no icon or text is set, but
        // visibility and loading still update below.
        val latestTestResults = viewModel.latestTestResults.value

        latestTestResults?.run {
            // PTT gets the signal icon and PTT wording; every other paradigm falls back to the
            // bubble icon and mt texts.
            when (latestTakenTestType()) {
                TestParadigm.PTT -> {
                    requireView().findViewById<LottieAnimationView>(R.id.gradeIcon).setAnimation(R.raw.signal_icon)
                    latestGrade?.colorImage(requireView().findViewById(R.id.gradeIcon), "COLORCHANGESignal")
                    latestGrade?.colorImage(requireView().findViewById(R.id.gradeIcon), "COLORCHANGEBackdrop")
                    // With no grade the title shows the no-tests string and the subtitle is blank.
                    requireView().findViewById<TextView>(R.id.gradeTitle).text = getString(latestGrade?.pttLoss ?: R.string.ht_no_tests_short)
                    requireView().findViewById<TextView>(R.id.gradeSubtitle).text = if (latestGrade != null) getString(latestGrade.pttShortDescription) else ""
                }
                else -> {
                    requireView().findViewById<LottieAnimationView>(R.id.gradeIcon).setAnimation(R.raw.bubble_selected)
                    latestGrade?.colorImage(requireView().findViewById(R.id.gradeIcon), "COLORCHANGEBubble")
                    latestGrade?.colorImage(requireView().findViewById(R.id.gradeIcon), "COLORCHANGEBackdrop")
                    requireView().findViewById<TextView>(R.id.gradeTitle).text = getString(latestGrade?.mtTitle ?: R.string.ht_no_tests_short)
                    requireView().findViewById<TextView>(R.id.gradeSubtitle).text = if (latestGrade != null) getString(latestGrade.mtShortDescription) else ""
                }
            }
        }

        // A null grade hides the subtitle and shows the test button; a present grade keeps the
        // button's space as INVISIBLE rather than removing it.
        requireView().findViewById<TextView>(R.id.gradeSubtitle).visibility = if (latestGrade != null) View.VISIBLE else View.GONE
        requireView().findViewById<Button>(R.id.testEarsBtn).visibility = if (latestGrade == null) View.VISIBLE else View.INVISIBLE

        showLoadingState(false)
    }

    private fun showLoadingState(showLoad: Boolean) {
        // Each call goes through the getter, so a new ActivityIndicator wraps the current
        // loadingIv view.
        lifecycleScope.launch {
            if (showLoad) {
                activityIndicator.showAnimation(ActivityIndicator.State.RUNNING, true)
            } else {
                activityIndicator.clear()
            }
        }
    }
}
