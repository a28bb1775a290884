/*
 * Lists test result issues in a bottom sheet, each linked to the test types that could be rerun.
 * `instance` turns the map into a serializable array of pairs. `onViewCreated` rebuilds the map,
 * shows the issue count, fills a snapping card list and sets up the action button. Each time a
 * card snaps into place, the button is rebound to the first available test for that issue and sent
 * through the activity-scoped navigation view model.
 */
package io.mimi.sdk.testflow.results

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import io.mimi.sdk.testflow.R
import io.mimi.sdk.testflow.activity.TestFlowActivity
import io.mimi.sdk.testflow.activity.TestType
import io.mimi.sdk.testflow.results.model.TestResultIssueUiData
import io.mimi.sdk.testflow.results.utils.firstAvailableTest
import io.mimi.sdk.ux.flow.NavigationEventViewModel
import io.mimi.sdk.ux.util.UiUtils
import io.mimi.sdk.ux.widget.BaseBottomSheetDialogFragment
import io.mimi.sdk.ux.widget.adapter.SnappingCardLayoutManager

internal class TestResultIssuesDialogFragment : BaseBottomSheetDialogFragment() {

    companion object {

        private const val ISSUES = "issues"

        /**
         * @param issues Results of the test result issues and the related [TestType]s
         */
        fun instance(issues: Map<TestResultIssueUiData, Array<TestType>>) =
            TestResultIssuesDialogFragment().apply {
                arguments = Bundle().also {
                    // A Map is stored as an array of Pairs, so every key and every TestType must
                    // be serializable for the bundle to be written.
                    val serializablePairs = issues.entries
                        .map { it.key to it.value }
                        .toTypedArray()
                    it.putSerializable(ISSUES, serializablePairs)
                }
            }
    }

    /**
     * Scoped to the host activity, so `startTest` reaches the activity's navigation.
     */
    private val navigationEventViewModel: NavigationEventViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View =
        (super.onCreateView(inflater, container, savedInstanceState) as ViewGroup)
            .also { inflater.inflate(R.layout.fragment_dialog_ptt_issues, it, true) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        @Suppress("UNCHECKED_CAST")
        val issues =
            (requireArguments().getSerializable(ISSUES) as Array<Pair<TestResultIssueUiData, Array<TestType>>>).toMap()
        val issueEntries = issues.keys.toList()
        // The count picks the plural form and also fills the format argument.
        requireView().findViewById<TextView>(R.id.issuesCountTv).text =
            resources.getQuantityString(
                R.plurals.result_issues_bulletin_subtitle_format,
                issues.size,
                issues.size
            )
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = TestIssuesAdapter(issueEntries)
        val actionBtn = requireView().findViewById<Button>(R.id.actionBtn)
        // Decided once for all issues; per-card availability is handled later by enabling or
        // disabling the button.
        actionBtn.visibility = if (isTestAgainBtnGone(issues, activity)) View.GONE else View.VISIBLE

        // Skipped for an empty list, where position 0 does not exist.
        if (issueEntries.isNotEmpty()) {
            recyclerView.smoothScrollToPosition(0)
        }

        // `itemPosition` indexes `issueEntries`; a missing entry throws with the position in the
        // message.
        SnappingCardLayoutManager.attachSnap(recyclerView) { itemPosition ->
            val testTypes =
                checkNotNull(issues[issueEntries[itemPosition]]) { "TestTypes for position $itemPosition not found" }

            // get first available testType
            val testType = testTypes.firstAvailableTest()
            // With no available test, the button is disabled and the tap does nothing.
            actionBtn.isEnabled = testType != null
            UiUtils.onTap(actionBtn) {
                testType?.let { navigationEventViewModel.startTest(it) }
            }
        }
    }

    private fun isTestAgainBtnGone(
        issues: Map<TestResultIssueUiData, Array<TestType>>,
        activity: Activity?
    ): Boolean {
        // Hidden when every issue's array has no available test, or whenever the host is
        // TestFlowActivity.
        return !issues.values.any { testTypes -> testTypes.firstAvailableTest() != null } || activity is TestFlowActivity
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
