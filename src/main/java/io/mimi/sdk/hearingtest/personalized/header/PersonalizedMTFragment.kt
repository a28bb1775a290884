/*
 * Shows the MT result in a header: each time the view model's mtGrade LiveData emits, the header
 * background and icon animations are recoloured, the result text is set and the header error
 * message is refreshed, in that order. A null grade still recolours the background and falls back
 * to the ht_dunno text, but leaves the icon as it is. The block given to onTapT opens
 * HearingGradesDialogFragment with whatever grade is current at that moment.
 */
package io.mimi.sdk.hearingtest.personalized.header

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import io.mimi.sdk.common.colorImage
import io.mimi.sdk.hearingtest.personalized.BaseHearingTestFragment
import io.mimi.sdk.hearingtest.personalized.HearingGrade
import io.mimi.sdk.hearingtest.personalized.HearingGradesDialogFragment
import io.mimi.sdk.hearingtest.personalized.PersonalizedHearingTestViewModel
import io.mimi.sdk.profile.R

class PersonalizedMTFragment :
    BaseHearingTestFragment(R.layout.fragment_mt_personalized) {
    override val holyBottomPadding: Int = 90

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observers are registered against viewLifecycleOwner, so they stop when the view is
        // destroyed and are added again for each new view.
        setObservers()
        view.onTapT { HearingGradesDialogFragment.instance(personalizedHearingTestViewModel.mtGrade.value).show(parentFragmentManager, null) }
    }

    override fun checkMessageError() {
        setHeaderErrorMessage(
            personalizedHearingTestViewModel.getHeaderErrorFromTestType(
                requireContext(),
                PersonalizedHearingTestViewModel.TakenTest.MT
            )
        )
    }

    private fun setObservers() {
        personalizedHearingTestViewModel.mtGrade.observe(viewLifecycleOwner) { mtGrade ->
            updateFragmentForGrade(mtGrade)
        }
    }

    private fun updateFragmentForGrade(mtGrade: HearingGrade?) {
        setLottieColors(mtGrade)
        setText(mtGrade)
        checkMessageError()
    }

    /**
     * getString needs a string resource id; with no grade, ht_dunno is shown.
     */
    private fun setText(mtGrade: HearingGrade?) {
        val mtResultTv = requireView().findViewById<TextView>(R.id.testResultTv)
        mtResultTv.text = getString(
            mtGrade?.mtTitle ?: R.string.ht_dunno
        )
    }

    /**
     * The background is coloured through the nullable receiver even for a null grade; the icon
     * gets the bubble key and then the backdrop key only when a grade exists.
     */
    private fun setLottieColors(mtGrade: HearingGrade?) {
        requireView().findViewById<LottieAnimationView>(R.id.headerBgImage)?.let {
            mtGrade.colorImage(it, "COLORCHANGEBubble")
        }
        mtGrade?.let {
            val iconIv = requireView().findViewById<LottieAnimationView>(R.id.iconIv)
            it.colorImage(iconIv, "COLORCHANGEBubble")
        }
        mtGrade?.let {
            val iconIv = requireView().findViewById<LottieAnimationView>(R.id.iconIv)
            it.colorImage(iconIv, "COLORCHANGEBackdrop")
        }
    }

    override fun updateHeaderTestDate(view: View, dateDescription: String) {
        view.findViewById<TextView>(R.id.testResultDateTv).text = dateDescription
    }
}
