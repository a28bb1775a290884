/*
 * Drives the submit step through its lifecycle. onCreate wires retry and starts a submission at
 * once. submit shows the spinner and launches the core call on a main-thread coroutine scope.
 * onDestroy cancels that scope, so a pending call stops before it can touch the view. Retry goes
 * through the same submit path.
 */
package io.mimi.sdk.testflow.steps.hearingtest.submit

import android.app.Activity
import android.content.Context
import io.mimi.sdk.core.MimiCore
import io.mimi.sdk.core.MimiCoreException
import io.mimi.sdk.testflow.R
import io.mimi.sdk.testflow.flowfactory.TestFlowData
import io.mimi.sdk.ux.flow.FlowLocation
import io.mimi.sdk.ux.flow.Step
import io.mimi.sdk.ux.flow.ToolbarData
import io.mimi.sdk.ux.flow.view.Section
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Submits both ears' runs (with the year of birth where known); the result becomes [TestFlowData.embeddedResult] for
 * the results step that follows. A failure shows an error with a retry.
 */
internal class SubmitTestStep(ctx: Context, private val data: TestFlowData) :
    Step(ToolbarData(ctx.getString(R.string.flow_results_title), false)) {

    override val contentSectionCls = SubmitTestContentSection::class

    private lateinit var contentSection: SubmitTestContentSection
    private var scope = MainScope()

    override fun onCreate(activity: Activity, header: Section?, content: Section?, footer: Section?) {
        super.onCreate(activity, header, content, footer)
        contentSection = content as SubmitTestContentSection
        contentSection.setOnRetryClickedListener(::submit)
        // A new scope on each onCreate, because a scope cancelled in onDestroy cannot launch
        // again.
        scope = MainScope()
        submit()
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }

    private fun submit() {
        contentSection.showState(error = false)
        scope.launch {
            try {
                data.embeddedResult = MimiCore.testsController.submitTest(
                    data.result.hearingTestResults.values.toList(),
                    data.result.yearOfBirth
                )
            } catch (e: MimiCoreException) {
                // On a core failure embeddedResult keeps its old value, the error state with retry
                // appears, and the flow does not advance.
                contentSection.showState(error = true)
                return@launch
            }
            // Reached only after a successful submit, so the following step can read
            // embeddedResult.
            flowCoordinator.jumpTo(FlowLocation.Next)
        }
    }
}
