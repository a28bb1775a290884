/*
 * Shows a launcher card with the user's latest hearing grade, read from a view model shared across
 * the activity. A spinner starts when the activity is created and stops after the first grade
 * update. Each update uses the PTT icon and texts when the latest taken test is PTT, and the MT
 * ones otherwise. It then shows the subtitle and hides the test button only when a grade exists.
 * Taps on the card overlay and taps on the button both call showHTActivity.
 */
package io.mimi.sdk.hearingtest.personalized

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.airbnb.lottie.LottieAnimationView
import io.mimi.sdk.common.colorImage
import io.mimi.sdk.core.model.config.TestParadigm
import io.mimi.sdk.profile.R
import io.mimi.sdk.profile.base.BaseLauncherCardFragment
import io.mimi.sdk.ux.util.ActivityIndicator
import io.mimi.sdk.ux.util.UiUtils
import kotlinx.coroutines.launch

class PersonalizedHearingTestLauncherCardFragment : BaseLauncherCardFragment(R.layout.fragment_hearing_test_result_launcher_card) {

  private val viewModel: PersonalizedHearingTestViewModel by activityViewModels()

  /**
   * requireView throws if this is read while no view exists. Read anew each time, as a recreated
   * view has a new spinner.
   */
  private val activityIndicator: ActivityIndicator get() =
    ActivityIndicator(requireView().findViewById(R.id.loadingIv))

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    showLoadingState(true)

    viewModel.latestGrade.observe(viewLifecycleOwner) {
      updateCardUI(it)
    }

    UiUtils.onTap(requireView().findViewById(R.id.hearingIdCardOverlay), this::showHTActivity)
    UiUtils.onTap(requireView().findViewById(R.id.testEarsBtn), this::showHTActivity)
  }

  private fun updateCardUI(grade: HearingGrade?) {
    // With no results loaded, the icon and texts stay as they are, but the visibility updates and
    // the spinner stop below still run.
    viewModel.latestTestResults.value?.let {
      if (it.latestTakenTestType() == TestParadigm.PTT) {
        requireView().findViewById<LottieAnimationView>(R.id.gradeIcon).setAnimation(R.raw.signal_icon)
        grade?.run {
          colorImage(requireView().findViewById<LottieAnimationView>(R.id.gradeIcon), "COLORCHANGESignal")
        }

        // This runs only when there is a grade, and it colors the icon again under a second key
        // after the first.
        grade?.run {
          colorImage(requireView().findViewById<LottieAnimationView>(R.id.gradeIcon), "COLORCHANGEBackdrop")
        }
        // Without a grade, the title reads ht_dunno and the subtitle is left empty.
        requireView().findViewById<TextView>(R.id.gradeTitle).text = getString(grade?.pttLoss ?: R.string.ht_dunno)
        requireView().findViewById<TextView>(R.id.gradeSubtitle).text = grade?.let { getString(it.pttShortDescription) } ?: ""
      } else {
        requireView().findViewById<LottieAnimationView>(R.id.gradeIcon).setAnimation(R.raw.bubble_selected)
        grade?.run {
          colorImage(requireView().findViewById<LottieAnimationView>(R.id.gradeIcon), "COLORCHANGEBubble")
        }

        grade?.run {
          colorImage(requireView().findViewById<LottieAnimationView>(R.id.gradeIcon), "COLORCHANGEBackdrop")
        }
        requireView().findViewById<TextView>(R.id.gradeTitle).text = getString(grade?.mtTitle ?: R.string.ht_dunno)
        requireView().findViewById<TextView>(R.id.gradeSubtitle).text = grade?.let { getString(it.mtShortDescription) } ?: ""
      }
    }
    requireView().findViewById<TextView>(R.id.gradeSubtitle).isVisible = grade != null
    // isInvisible keeps the button's space in the layout, so the card keeps its size when the
    // button is hidden.
    requireView().findViewById<Button>(R.id.testEarsBtn).isInvisible = grade != null
    showLoadingState(false)
  }

  private fun showLoadingState(showLoad: Boolean) {
    // Both starting and stopping go through lifecycleScope, so this work is cancelled once the
    // fragment's lifecycle is destroyed.
    lifecycleScope.launch {
      when (showLoad) {
        true -> activityIndicator.showAnimation(ActivityIndicator.State.RUNNING, true)
        false -> {
          activityIndicator.clear()
        }
      }
    }
  }
}
