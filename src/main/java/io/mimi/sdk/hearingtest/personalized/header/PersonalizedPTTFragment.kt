/*
 * Shows the PTT result in a header from two view model LiveData: earPercentage, a pair written
 * into the left and right result labels, and pttGrade, which drives the colours, the icon
 * animation, the result text and the header error message. Both observers use viewLifecycleOwner,
 * so they follow the view's life rather than the fragment's. The block given to onTapT opens a new
 * HearingInSilenceDialogFragment; unlike the MT header, it passes no grade.
 */
package io.mimi.sdk.hearingtest.personalized.header

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import io.mimi.sdk.common.colorImage
import io.mimi.sdk.hearingtest.personalized.BaseHearingTestFragment
import io.mimi.sdk.hearingtest.personalized.HearingGrade
import io.mimi.sdk.hearingtest.personalized.HearingInSilenceDialogFragment
import io.mimi.sdk.hearingtest.personalized.PersonalizedHearingTestViewModel
import io.mimi.sdk.profile.R

class PersonalizedPTTFragment : BaseHearingTestFragment(R.layout.fragment_ptt_personalized) {

    override val holyBottomPadding: Int = 90

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setObservers(view)
        view.onTapT { HearingInSilenceDialogFragment().show(parentFragmentManager, null) }
    }

    override fun checkMessageError() {
        setHeaderErrorMessage(
            personalizedHearingTestViewModel.getHeaderErrorFromTestType(
                requireContext(),
                PersonalizedHearingTestViewModel.TakenTest.PTT
            )
        )
    }

    private fun setObservers(view: View) {
        personalizedHearingTestViewModel.earPercentage.observe(viewLifecycleOwner) {
            updateEarPercentageOnHeader(view, it)
        }

        // For each grade, the code recolours first, then loads signal_icon into the icon. It then
        // sets pttLoss, or the ht_dunno fallback when the grade is null, and finally refreshes the
        // error message.
        personalizedHearingTestViewModel.pttGrade.observe(viewLifecycleOwner) { pttGrade ->
            updateLottieColor(pttGrade)
            requireView().findViewById<LottieAnimationView>(R.id.iconIv)?.apply {
                setAnimation(R.raw.signal_icon)
            }
            requireView().findViewById<TextView>(R.id.testResultTv).text =
                getString(pttGrade?.pttLoss ?: R.string.ht_dunno)
            checkMessageError()
        }
    }

    override fun updateHeaderTestDate(view: View, dateDescription: String) {
        view.findViewById<TextView>(R.id.testResultDateTv).text = dateDescription
    }

    /**
     * The header background takes both the bubble and backdrop keys even for a null grade, because
     * colorImage is called on the nullable grade itself; the icon's signal and backdrop keys are
     * applied only when a grade exists.
     */
    private fun updateLottieColor(pttGrade: HearingGrade?) {
        requireView().findViewById<LottieAnimationView>(R.id.headerBgImage)?.let {
            pttGrade.colorImage(it, "COLORCHANGEBubble")
        }
        requireView().findViewById<LottieAnimationView>(R.id.headerBgImage)?.let {
            pttGrade.colorImage(it, "COLORCHANGEBackdrop")
        }
        pttGrade?.let {
            val iconIv = requireView().findViewById<LottieAnimationView>(R.id.iconIv)
            pttGrade.colorImage(iconIv, "COLORCHANGESignal")
        }
        pttGrade?.let {
            val iconIv = requireView().findViewById<LottieAnimationView>(R.id.iconIv)
            pttGrade.colorImage(iconIv, "COLORCHANGEBackdrop")
        }
    }

    /**
     * first goes to the left label and second to the right; for (80, 65) the header_ptt_percentage
     * format gets "80" and "65". The ints are turned into strings first, so the resource's
     * placeholder must accept a String.
     */
    private fun updateEarPercentageOnHeader(view: View, pairResult: Pair<Int, Int>) {
        view.findViewById<TextView>(R.id.leftResult).text =
            String.format(
                getString(R.string.header_ptt_percentage),
                pairResult.first.toString()
            )
        view.findViewById<TextView>(R.id.rightResult).text =
            String.format(
                getString(R.string.header_ptt_percentage),
                pairResult.second.toString()
            )
    }
}
