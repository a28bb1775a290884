/*
 * Shows a bottom sheet that lists test-result issues as snapping cards. It also has an action
 * button that launches a test for the card in view. `instance` flattens the map from issue to test
 * types into an array of pairs for the arguments bundle, and `onViewCreated` rebuilds the map from
 * it. Each time a card snaps into place, the button is enabled only if one of that issue's test
 * types has an available paradigm. Tapping it dismisses the sheet and sends the matching profile
 * event through the activity-scoped view model.
 */
package io.mimi.sdk.hearingtest.personalized

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import io.mimi.sdk.common.ProfileEventViewModel
import io.mimi.sdk.common.profileEvent
import io.mimi.sdk.profile.R
import io.mimi.sdk.testflow.activity.TestType
import io.mimi.sdk.ux.util.UiUtils
import io.mimi.sdk.authflow.fragment.BaseBottomSheetDialogFragment
import io.mimi.sdk.ux.widget.adapter.SnappingCardLayoutManager

class TestResultIssuesDialogFragment : BaseBottomSheetDialogFragment() {

    companion object {
        private const val ISSUES = "issues"

        /**
         * Map entries become an array of pairs so they can be stored with `putSerializable`, and
         * `onViewCreated` casts back to exactly this shape.
         */
        internal fun instance(issues: Map<TestResultIssueUiData, Array<TestType>>) = TestResultIssuesDialogFragment().apply {
            val array = issues.entries.map { it.key to it.value }.toTypedArray()
            val args = Bundle().apply {
                putSerializable(ISSUES, array)
            }
            arguments = args
        }
    }

    private val profileEventViewModel by activityViewModels<ProfileEventViewModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The base sheet's view is cast to a `ViewGroup`, and the issues layout is inflated and
        // attached into it, so `root` itself is returned.
        val root = super.onCreateView(inflater, container, savedInstanceState) as ViewGroup
        inflater.inflate(R.layout.fragment_dialog_ptt_issues, root, true)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments()
        @Suppress("UNCHECKED_CAST")
        val pairs = args.getSerializable(ISSUES) as Array<Pair<TestResultIssueUiData, Array<TestType>>>
        // The pairs came from a map, so their keys are distinct and `toMap` restores the same
        // entries.
        val issuesUi = pairs.toMap()

        requireView().findViewById<TextView>(R.id.issuesCountTv).text = resources.getQuantityString(
            R.plurals.result_issues_bulletin_subtitle_format,
            issuesUi.size,
            issuesUi.size
        )

        // Adapter positions and the snap index both refer to this list, so they stay in the same
        // order.
        val dataUi = issuesUi.keys.toList()

        // The action button is only shown if at least one issue has a test that can be taken
        requireView().findViewById<Button>(R.id.actionBtn).isVisible =
            issuesUi.values.any { firstAvailableTest(it) != null }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = TestIssuesAdapter(dataUi)
        SnappingCardLayoutManager.attachSnap(requireView().findViewById(R.id.recyclerView)) {
            val issueUi = dataUi[it]
            // The key was taken from `issuesUi`, so this lookup cannot return null.
            val testTypes = issuesUi[issueUi]!!
            val testType = firstAvailableTest(testTypes).also {
                requireView().findViewById<Button>(R.id.actionBtn).isEnabled = it != null
            }

            // A tap handler is registered on every snap, capturing the test type of the card that
            // is currently snapped.
            UiUtils.onTap(requireView().findViewById<Button>(R.id.actionBtn)) {
                dismissAllowingStateLoss()
                profileEventViewModel.launch(testType.profileEvent())
            }
        }
    }
}
