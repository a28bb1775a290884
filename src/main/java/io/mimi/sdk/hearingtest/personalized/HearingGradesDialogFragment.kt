/*
 * Bottom-sheet dialog that lists all hearing grades as a snapping card carousel, with the grade
 * passed to instance marked and shown first. instance stores the grade, possibly null, in the
 * arguments bundle. onActivityCreated reads it back to choose the start index and to build the
 * adapter with Mt card holders. It also wires the close and tips buttons.
 */
package io.mimi.sdk.hearingtest.personalized

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView

import io.mimi.sdk.profile.R
import io.mimi.sdk.ux.util.UiUtils
import io.mimi.sdk.authflow.fragment.BaseBottomSheetDialogFragment
import io.mimi.sdk.ux.widget.adapter.SnappingCardLayoutManager

class HearingGradesDialogFragment : BaseBottomSheetDialogFragment() {

   override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
      val view = super.onCreateView(inflater, container, savedInstanceState)
      // The content is inflated into the view returned by the base class rather than replacing it,
      // so the base sheet's own view stays as the root.
      inflater.inflate(R.layout.fragment_dialog_hearing_grades, view as ViewGroup, true)
      return view
   }

   override fun onActivityCreated(savedInstanceState: Bundle?) {
      super.onActivityCreated(savedInstanceState)
      val view = requireView()

      val closeBtn = view.findViewById<View>(R.id.closeBtn)
      UiUtils.onTap(closeBtn) {
         dismissAllowingStateLoss()
      }

      // A missing or null grade falls back to the middle card: 5 / 2 = 2, which is AVERAGE.
      val defaultGradeIndex = (requireArguments().getSerializable(HEARING_GRADE) as? HearingGrade)
         ?.let { grade -> HearingGrade.values().indexOf(grade) }
         ?: HearingGrade.values().size / 2

      view.findViewById<RecyclerView>(R.id.recyclerView).apply {
         adapter = HearingGradeCardAdapter(
            selectedGrade = (requireArguments().getSerializable(HEARING_GRADE) as? HearingGrade),
            createViewHolder = { parent -> MtHearingGradeCardViewHolder(parent) }
         )
         SnappingCardLayoutManager.attachSnap(this, defaultGradeIndex)
      }

      // When tips should not show, the tips button is set to GONE, so it takes no space in the
      // layout.
      view.findViewById<Button>(R.id.tipsBtn).visibility =
         if (shouldShowTipsForHearing(requireContext())) View.VISIBLE else View.GONE

      UiUtils.onTap(view.findViewById<Button>(R.id.tipsBtn)) {
         showTipsForHearing(requireContext())
      }
   }

   companion object {
      private const val HEARING_GRADE = "hearing_grade"

      fun instance(
         grade: HearingGrade?,
      ): HearingGradesDialogFragment {
         return HearingGradesDialogFragment().apply {
            arguments = Bundle().apply {
               putSerializable(HEARING_GRADE, grade)
            }
         }
      }
   }
}
