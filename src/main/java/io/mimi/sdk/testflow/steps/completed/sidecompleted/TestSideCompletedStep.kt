/*
 * Defines the flow step shown after one ear's test run finishes. It is titled with that ear's
 * display string and has a Next footer action. The results map comes from the caller and is shared
 * with it. Tapping restart only opens a confirmation dialog. Confirming it deletes this ear's
 * entry from the map and moves the flow to the previous location.
 */
package io.mimi.sdk.testflow.steps.completed.sidecompleted

import android.app.Activity
import android.content.Context
import io.mimi.hte.EarSideType
import io.mimi.sdk.core.model.tests.HearingTest
import io.mimi.sdk.testflow.R
import io.mimi.sdk.testflow.steps.BaseSimpleStepData
import io.mimi.sdk.testflow.steps.completed.CompletedStep
import io.mimi.sdk.testflow.util.displayString
import io.mimi.sdk.ux.flow.FlowLocation
import io.mimi.sdk.ux.flow.SimpleStepData
import io.mimi.sdk.ux.flow.ToolbarData
import io.mimi.sdk.ux.flow.view.Section

class TestSideCompletedStep(
    ctx: Context,
    private val earSideType: EarSideType,
    val hearingTestResults: MutableMap<EarSideType, HearingTest.TestRun>
) : CompletedStep(
    data = BaseSimpleStepData(
        baseStepData = SimpleStepData(
            toolbarData = ToolbarData(
                headerText = ctx.getString(R.string.flow_test_complete_title, earSideType.displayString(ctx))
            ),
            footerActionText = ctx.getString(R.string.generic_action_next)
        )
    )
) {
    override val contentSectionCls = TestSideCompletedContentSection::class

    /**
     * Assigned in onCreate, and both click handlers read it, so they must not run before onCreate.
     */
    private lateinit var contentSection: TestSideCompletedContentSection

    override fun onCreate(activity: Activity, header: Section?, content: Section?, footer: Section?) {
        super.onCreate(activity, header, content, footer)

        contentSection = content as TestSideCompletedContentSection
        contentSection.initialiseViews(
            onRestartTapped = ::restartTestClicked,
            onDialogYesTapped = ::dialogPositiveButtonClicked)
    }

    private fun restartTestClicked() { contentSection.showRestartDialog() }
    private fun dialogPositiveButtonClicked() {
        // The run is removed before jumping back, so the shared map no longer holds a result for
        // this ear. A missing key leaves the map unchanged.
        hearingTestResults.remove(earSideType)
        flowCoordinator.jumpTo(FlowLocation.Previous)
    }
}
