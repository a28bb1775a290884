/*
 * Builds one Flow from a TestFlowData. The test type picks the optional explanation, the real
 * test's script and the results step. Every test step and side-completed step gets the same
 * results list, so each ear's runs end up where the submit and results steps read them through
 * data.
 */
package io.mimi.sdk.testflow.flowfactory

import android.content.Context
import io.mimi.hte.EarSideType
import io.mimi.sdk.testflow.R
import io.mimi.sdk.testflow.activity.TestType
import io.mimi.sdk.testflow.steps.completed.practicecompleted.PracticeCompleteStep
import io.mimi.sdk.testflow.steps.completed.sidecompleted.TestSideCompletedStep
import io.mimi.sdk.testflow.steps.explanation.TestExplanationStep
import io.mimi.sdk.testflow.steps.hearingtest.submit.SubmitTestStep
import io.mimi.sdk.testflow.steps.hearingtest.test.HearingTestStep
import io.mimi.sdk.testflow.steps.results.MTResultsStep
import io.mimi.sdk.testflow.steps.results.PTTResultsStep
import io.mimi.sdk.testflow.steps.setup.SetUpAmbientMeterStep
import io.mimi.sdk.testflow.steps.setup.audioeffects.DisableAudioEffectsStep
import io.mimi.sdk.ux.flow.Flow
import io.mimi.sdk.ux.flow.SimpleStepData
import io.mimi.sdk.ux.flow.Step
import io.mimi.sdk.ux.flow.ToolbarData
import io.mimi.hte.TestType as HteTestType

/**
 * Set-up, (MT) explanation, practice, each ear's test, submission and results, in this order.
 */
internal object TestFlowFactory {

    fun create(context: Context, data: TestFlowData): Flow {
        // One list object handed to every test step and side-completed step, so runs recorded by
        // one step are seen by the later ones.
        val runs = data.result.hearingTestResults
        val steps = mutableListOf<Step>(
            DisableAudioEffectsStep(context),
            SetUpAmbientMeterStep(
                SimpleStepData(
                    toolbarData = ToolbarData(context.getString(R.string.flow_setup_title), true),
                    headerText = context.getString(R.string.flow_setup_ambient_header),
                    footerActionText = context.getString(R.string.generic_action_next)
                ),
                context.getString(R.string.flow_setup_ambient_message)
            )
        )
        // Only MT gets the explanation step; PTT goes from set-up straight to practice.
        if (data.testType == TestType.MT) steps += TestExplanationStep(context)
        // Practice always uses the MT practice script on both ears, whatever the test type.
        steps += HearingTestStep(context, HteTestType.MT_PRACTICE, EarSideType.BOTH, runs)
        steps += PracticeCompleteStep(context)
        // The real test's script follows the test type: MT runs MT_TEST and PTT runs PTT_TEST.
        val script = if (data.testType == TestType.MT) HteTestType.MT_TEST else HteTestType.PTT_TEST
        // Left is tested before right, and each ear's test is followed directly by its completed
        // screen, so this loop adds four steps.
        for (ear in listOf(EarSideType.LEFT, EarSideType.RIGHT)) {
            steps += HearingTestStep(context, script, ear, runs)
            steps += TestSideCompletedStep(context, ear, runs)
        }
        steps += SubmitTestStep(context, data)
        // This when is exhaustive over TestType, so adding a type will not compile until the new
        // type gets a results step.
        steps += when (data.testType) {
            TestType.MT -> MTResultsStep(context, data)
            TestType.PTT -> PTTResultsStep(context, data)
        }
        // MT gives 2 set-up + 1 explanation + 2 practice + 4 ear + 1 submit + 1 results = 11
        // steps; PTT has no explanation step and gives 10.
        return Flow.of(steps)
    }
}
