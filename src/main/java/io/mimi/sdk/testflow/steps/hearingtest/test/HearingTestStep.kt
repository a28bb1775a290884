/*
 * Couples one ear's test to the HTE engine through the step lifecycle and a main-looper Handler.
 * onResume loads the script on the first resume only, starts the engine and arms a timeout. Each
 * tap or timeout reports to the engine and goes back through awaitAnswer, which either arms the
 * next wait or, once the engine is finished, records thresholds and moves on. onPause and
 * onDestroy remove the pending timeout before stopping or shutting down the engine.
 */
package io.mimi.sdk.testflow.steps.hearingtest.test

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import io.mimi.hte.EarSideType
import io.mimi.hte.HTE
import io.mimi.hte.TestScriptType
import io.mimi.hte.TestType
import io.mimi.sdk.core.model.config.TestParadigm
import io.mimi.sdk.core.model.tests.HearingTest
import io.mimi.sdk.core.model.tests.MimiTestResults
import io.mimi.sdk.testflow.R
import io.mimi.sdk.testflow.steps.BaseSimpleStepData
import io.mimi.sdk.testflow.steps.StopMimificationStep
import io.mimi.sdk.testflow.util.displayString
import io.mimi.sdk.ux.flow.FlowLocation
import io.mimi.sdk.ux.flow.SimpleStepData
import io.mimi.sdk.ux.flow.ToolbarData
import io.mimi.sdk.ux.flow.view.Section
import kotlin.reflect.KClass

/**
 * Runs the engine's script for [testType] on one ear. Each tone waits HTE.ANSWER_TIMEOUT_MS for "I hear it"; the
 * engine's level goes down on an answer and up on a timeout. At the end the ear's run is stored in
 * [hearingTestResults] (not for the practice) and the flow moves on.
 */
internal class HearingTestStep(
    ctx: Context,
    private val testType: TestType,
    private val earSideType: EarSideType,
    private val hearingTestResults: MutableMap<EarSideType, HearingTest.TestRun>
) : StopMimificationStep(
    data = BaseSimpleStepData(
        baseStepData = SimpleStepData(
            toolbarData = ToolbarData(
                headerText = if (testType == TestType.MT_PRACTICE) ctx.getString(R.string.flow_test_title_practice)
                else ctx.getString(R.string.flow_test_title_ear, earSideType.displayString(ctx)),
                allowsBackNavigation = false
            ),
            headerText = ctx.getString(R.string.flow_test_header)
        ),
        introText = ctx.getString(R.string.flow_test_instruction)
    )
) {
    override val contentSectionCls = HearingTestContentSection::class
    /**
     * No footer: the only control is the hear-it button in the content.
     */
    override val footerSectionCls: KClass<out Section>? = null

    private lateinit var contentSection: HearingTestContentSection
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Runs on the main looper when a wait ends with no tap; reporting the timeout and calling
     * awaitAnswer again keeps at most one callback pending.
     */
    private val answerTimeout = Runnable {
        HTE.timeout()
        awaitAnswer()
    }
    /** True from onCreate until the script is loaded, so a resume after a pause goes on where it was. */
    private var fresh = false

    override fun onCreate(activity: Activity, header: Section?, content: Section?, footer: Section?) {
        super.onCreate(activity, header, content, footer)
        contentSection = content as HearingTestContentSection
        contentSection.setOnHeardClickedListener(::heard)
        fresh = true
    }

    override fun onResume() {
        super.onResume()
        if (fresh) HTE.initOrThrow(context, TestScriptType.of(testType), earSideType)
        fresh = false
        // check throws IllegalStateException with this message when start returns false, before
        // any timeout is armed.
        check(HTE.start()) { "Error when trying to start the HTE" }
        awaitAnswer()
    }

    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(answerTimeout)
        HTE.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(answerTimeout)
        HTE.shutdown()
    }

    private fun heard() {
        // The pending timeout is removed first, so the tap is not also counted as a miss when the
        // callback would fire.
        handler.removeCallbacks(answerTimeout)
        HTE.answer()
        awaitAnswer()
    }

    private fun awaitAnswer() {
        contentSection.setProgress(HTE.progress)
        if (!HTE.isFinished) {
            handler.postDelayed(answerTimeout, HTE.ANSWER_TIMEOUT_MS)
            return
        }
        if (testType != TestType.MT_PRACTICE) {
            // EarType is looked up by the same constant name, so valueOf throws
            // IllegalArgumentException when EarType has no constant with that name. paradigm is
            // PTT only for PTT_TEST and MT for every other type.
            hearingTestResults[earSideType] = HearingTest.TestRun(
                ear = MimiTestResults.EarType.valueOf(earSideType.name),
                paradigm = if (testType == TestType.PTT_TEST) TestParadigm.PTT else TestParadigm.MT,
                thresholds = HTE.thresholds()
            )
        }
        flowCoordinator.jumpTo(FlowLocation.Next)
    }
}
