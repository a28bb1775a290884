/*
 * Adapts the profile onboarding screen for the hearing test by swapping in its own layout and view
 * model. After the base class builds the view, it replaces the title, description and other texts
 * with hearing-test strings. It also turns the skip button into a sign-in entry that starts the
 * auth flow. Display mode handling is handed to MimiHearingTestFragment.
 */
package io.mimi.sdk.hearingtest.onboarding

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.viewModels
import io.mimi.sdk.hearingtest.MimiHearingTestFragment
import io.mimi.sdk.profile.R
import io.mimi.sdk.profile.onboarding.OnboardingProfileFragment
import io.mimi.sdk.ux.util.UiUtils

class HearingTestOnboardingFragment : OnboardingProfileFragment() {

  override val layoutId = R.layout.fragment_hearing_test_onboarding

  override val viewModel: HearingTestOnboardingViewModel by viewModels()

  override val lastCardOffset: Int = 1

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    requireView().findViewById<TextView>(R.id.titleTv).setText(R.string.ht_ever_wondered)
    requireView().findViewById<TextView>(R.id.descriptionTv).setText(R.string.ht_take_a)
    requireView().findViewById<TextView>(R.id._subtitle).setText(R.string.ht_learn_how_well)
    requireView().findViewById<TextView>(R.id._3_text).setText(R.string.ht_get_insights)
    // The skip button is relabelled here, and below it is wired to startAuthFlow instead of
    // skipping.
    requireView().findViewById<Button>(R.id.skipTestBtn).setText(R.string.ht_in_with_mimi)

    UiUtils.onTap(requireView().findViewById<Button>(R.id.skipTestBtn), ::startAuthFlow)
  }

  /**
   * Left empty, so no extra views are set up beyond the base class's.
   */
  override fun onCreateViewExtra(view: View) {
  }

  override fun updateDisplayMode() {
    // Delegates to the hearing test fragment's shared helper, passing this fragment as the target.
    MimiHearingTestFragment.updateDisplayMode(this)
  }

}
