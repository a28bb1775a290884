/*
 * Derives per-ear PTT results and per-ear plot visibility from the shared view model's latest
 * results. latestResult maps to the PTT part, and each ear's LiveData takes the first result that
 * matches that ear. Both visibility flags start as true and toggle independently.
 */
package io.mimi.sdk.hearingtest.personalized

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map

import io.mimi.sdk.core.model.tests.MimiTestResults
import io.mimi.sdk.core.model.tests.earType

internal class HearingInSilenceDialogViewModel(
   personalizedHearingTestViewModel: PersonalizedHearingTestViewModel,
) : ViewModel() {

   val leftEarActive = MutableLiveData(true)

   val rightEarActive = MutableLiveData(true)

   val latestResult = personalizedHearingTestViewModel.latestTestResults
      .map { it?.ptt }

   val leftEarLatestResult = latestResult.map { it?.getEarResultFrom(MimiTestResults.EarType.LEFT) }

   val rightEarLatestResult = latestResult.map { it?.getEarResultFrom(MimiTestResults.EarType.RIGHT) }

   fun toggleLeftEarActive() {
      // A null value would stay null after not(). The value starts as true, so each call flips it.
      leftEarActive.value = leftEarActive.value?.not()
   }

   fun toggleRightEarActive() {
      rightEarActive.value = rightEarActive.value?.not()
   }

   private fun MimiTestResults.MimiPTTTestResult.getEarResultFrom(side: MimiTestResults.EarType) =
      results.find { it.earType() == side }
}
