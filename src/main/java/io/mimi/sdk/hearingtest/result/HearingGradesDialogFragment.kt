/*
 * Bottom sheet that shows the grades as a horizontal, snapping carousel. instance() stores the
 * optional grade and the tips-button flag in arguments. onActivityCreated reads them, wires the
 * close and tips buttons, scrolls to the chosen grade and dims the cards. After that, each snap
 * calls onSnapPositionChange, which restores full opacity on the snapped card only.
 */
package io.mimi.sdk.hearingtest.result

import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import io.mimi.sdk.authflow.fragment.BaseBottomSheetDialogFragment
import io.mimi.sdk.common.BrowserTab
import io.mimi.sdk.common.SnapOnScrollListener
import io.mimi.sdk.common.attachSnapHelperWithListener
import io.mimi.sdk.profile.R
import io.mimi.sdk.ux.util.UiUtils.onTap
import io.mimi.sdk.ux.util.UiUtils.setGone

class HearingGradesDialogFragment : BaseBottomSheetDialogFragment(), SnapOnScrollListener.OnSnapPositionChangeListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = super.onCreateView(inflater, container, savedInstanceState)

        // The layout is inflated into the view returned by the base class and attached to it, so v
        // must be a ViewGroup.
        inflater.inflate(R.layout.fragment_dialog_hearing_grades, v as ViewGroup, true)

        return v
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val snapHelper = LinearSnapHelper()
        requireView().findViewById<View>(R.id.closeBtn).onTap {
            dismissAllowingStateLoss()
        }

        // The safe cast yields null when arguments are missing or the stored grade is null.
        val selectedGrade = arguments?.getSerializable(HEARING_GRADE) as? HearingGrade
        val initialPosition = if (selectedGrade != null)
            // With five grades, the fallback is index 5 / 2 = 2, which is AVERAGE.
            HearingGrade.values().indexOf(selectedGrade) else HearingGrade.values().size / 2

        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            adapter = HearingGradeAdapter(selectedGrade)
            snapHelper.attachToRecyclerView(this)
            smoothScrollToPosition(initialPosition)
            // This runs just after the scroll starts, so only cards already laid out get dimmed;
            // findViewByPosition returns null for the rest.
            unselectViews()
        }

        // The fragment registers itself as the listener, so snaps reach onSnapPositionChange.
        requireView().findViewById<RecyclerView>(R.id.recyclerView)
                .attachSnapHelperWithListener(snapHelper, SnapOnScrollListener.Behavior.NOTIFY_ON_SCROLL, this)

        // Missing arguments leave the tips button hidden.
        val showHearingTipsButton = arguments?.getBoolean(SHOW_HEARING_TIPS_BTN) ?: false
        requireView().findViewById<Button>(R.id.tipsBtn).apply {
            setGone(!showHearingTipsButton)
            onTap {
                BrowserTab.open(requireContext(), Uri.parse(getString(R.string.url_tips_for_hearing)))
            }
        }
    }


    /**
     * Every laid-out card is dimmed first, so at most the snapped card ends at alpha 1.
     */
    override fun onSnapPositionChange(position: Int) {
        unselectViews()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager
                ?.findViewByPosition(position)?.alpha = 1f
    }


    private fun unselectViews() {
        val unselectedAlpha = TypedValue()
        // The dimension is read as a raw TypedValue so that getFloat can return it as an opacity
        // rather than a pixel size.
        resources.getValue(R.dimen.card_unselected_opacity, unselectedAlpha, true)

        val cardsCount = HearingGrade.values().size
        // The loop covers every grade position, and positions with no attached view are skipped by
        // the safe calls.
        for (index in 0 until cardsCount) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager
                    ?.findViewByPosition(index)?.alpha = unselectedAlpha.getFloat()
        }
    }

    companion object {
        private const val HEARING_GRADE = "hearing_grade"
        private const val SHOW_HEARING_TIPS_BTN = "hearing_tips_btn"

        /**
         * A null grade is stored as is, which makes the dialog start on the middle card.
         */
        fun instance(grade: HearingGrade?,
                     showHearingTipsButton: Boolean): HearingGradesDialogFragment {
            return HearingGradesDialogFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(HEARING_GRADE, grade)
                    putBoolean(SHOW_HEARING_TIPS_BTN, showHearingTipsButton)
                }
            }
        }
    }
}
