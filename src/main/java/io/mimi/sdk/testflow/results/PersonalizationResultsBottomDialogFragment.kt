/*
 * Shows a bottom sheet with a hearing result for an integer score passed in through its arguments.
 * `instance` stores the score in the arguments bundle, and `hearingGrade` reads it back and maps
 * it on each access. `onCreateView` adds the layout to the base sheet's container, then
 * `onViewCreated` hands the grade to the results view and wires the close button.
 */
package io.mimi.sdk.testflow.results

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.os.bundleOf
import io.mimi.sdk.testflow.R
import io.mimi.sdk.hearingtest.personalized.HearingGrade
import io.mimi.sdk.testflow.shared.toHearingGrade
import io.mimi.sdk.ux.util.UiUtils
import io.mimi.sdk.authflow.fragment.BaseBottomSheetDialogFragment

class PersonalizationResultsBottomDialogFragment : BaseBottomSheetDialogFragment() {

    companion object {

        /**
         * Bundle key that `instance` writes and `hearingGrade` reads, so the two must stay in
         * sync.
         */
        private const val EXTRA_HEARING_GRADE_SCORE = "extra_hearing_grade_score"

        /**
         * @param hearingGradeScore Score that is mapped to a [HearingGrade]
         */
        fun instance(hearingGradeScore: Int) = PersonalizationResultsBottomDialogFragment().apply {
            // Keeping the score in the arguments lets a recreated fragment read it again.
            arguments = bundleOf(
                EXTRA_HEARING_GRADE_SCORE to hearingGradeScore
            )
        }
    }

    /**
     * Recomputed on each access; a missing key reads as 0 before mapping, and a null result means
     * no grade is shown.
     */
    private val hearingGrade: HearingGrade?
        get() = requireArguments().getInt(EXTRA_HEARING_GRADE_SCORE, 0).toHearingGrade()

    /**
     * Relies on the base sheet returning a ViewGroup; the layout is attached inside it, and that
     * base view is returned.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        (super.onCreateView(inflater, container, savedInstanceState) as ViewGroup)
            .also { inflater.inflate(R.layout.fragment_dialog_bottom_ct_personalization, it, true) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // When the grade is null, or the results view is absent from the layout, the view is left
        // untouched.
        hearingGrade?.run {
            view.findViewById<CTPersonalizationResultsView>(R.id.ctPersonalizationResultsView)
                ?.setHearingGrade(this)
        }

        UiUtils.onTap(requireView().findViewById<ImageView>(R.id.closeBtn)) { dismiss() }
    }

}
