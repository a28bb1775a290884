/*
 * Shows a pure-tone test result: an audiogram plot with a toggle switch for each ear, a snapping
 * carousel of hearing-grade cards, an ear-symmetry card, and buttons that open disclaimers, tips,
 * an issues dialog and an export dialog. A result arrives through either pttResult or pttResultV2.
 * Both setters push each ear's audiogram and hearing-loss label into the switches and plot,
 * rebuild the carousel adapter and recompute the issues that drive the inaccurate-results banner.
 * The checked state of each ear switch is saved into and restored from a Bundle that wraps the
 * superclass state. Dialogs go through the fragment manager of the hosting FragmentActivity.
 */
package io.mimi.sdk.testflow.results

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import io.mimi.sdk.core.model.tests.MimiPttTestResultDataResponse
import io.mimi.sdk.core.model.tests.MimiPttTestResultResponse
import io.mimi.sdk.core.model.tests.MimiTestResultEarSymmetry
import io.mimi.sdk.core.model.tests.MimiTestResults
import io.mimi.sdk.core.model.tests.MimiTestResults.EarType
import io.mimi.sdk.core.model.tests.MimiTestResults.MimiPTTTestResultData
import io.mimi.sdk.testflow.R
import io.mimi.sdk.testflow.activity.TestType
import io.mimi.sdk.testflow.results.audiogram.PTTAudiogramView
import io.mimi.sdk.testflow.results.export.ResultExportFragmentFactory
import io.mimi.sdk.testflow.results.model.TestResultIssuesData
import io.mimi.sdk.testflow.results.model.uiData
import io.mimi.sdk.testflow.results.utils.updateEarSymmetryCard
import io.mimi.sdk.testflow.results.utils.shouldShowTipsForHearing
import io.mimi.sdk.testflow.shared.EarSwitchView
import io.mimi.sdk.testflow.shared.toHearingGrade
import io.mimi.sdk.testflow.shared.showDisclaimer
import io.mimi.sdk.testflow.util.isHealth
import io.mimi.sdk.ux.util.UiUtils.onTap
import io.mimi.sdk.ux.widget.adapter.SnappingCardLayoutManager

class PTTResultView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    private val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    /**
     * With a non-null root, inflate attaches the layout's children to this FrameLayout and returns
     * the root, so view is this same view and view.findViewById behaves like findViewById.
     */
    private val view: View = inflater.inflate(R.layout.view_ptt_result, this)
    /**
     * Invoked with either result type to produce the label shown on each ear switch.
     */
    private val hearingLossLabelUseCase = HearingLossLabelUseCase(context)

    /**
     * The null initializer does not run this setter, so the banner starts with its layout
     * visibility. The banner shows only when PTT-only issues exist: a null value or an empty list
     * both give GONE.
     */
    private var pttIssues: TestResultIssuesData? = null
        set(value) {
            field = value
            findViewById<LinearLayout>(R.id.inaccurateResultsView).visibility =
                if (value?.uiData()?.pttOnly()?.isEmpty() ?: true) View.GONE else View.VISIBLE
        }

    /**
     * Runs after the property initializers above, so view and hearingLossLabelUseCase already
     * exist here.
     */
    init {
        setupInteractionListeners()
        setupViews()
        setupHearingGradeCarousel()
    }

    /**
     * A missing toggle key defaults to true, so both ears are active. A state that is not a Bundle
     * is passed through unchanged, and both ears are reset to active.
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is Bundle) {
            super.onRestoreInstanceState(state.getParcelable(BUNDLE_SUPERSTATE))
            setLeftEarActive(state.getBoolean(BUNDLE_LEFT_EAR_TOGGLE, true))
            setRightEarActive(state.getBoolean(BUNDLE_RIGHT_EAR_TOGGLE, true))
        } else {
            setLeftEarActive(true)
            setRightEarActive(true)
            super.onRestoreInstanceState(state)
        }
    }

    /**
     * Wraps the superclass state together with each switch's current checked flag, using the keys
     * that onRestoreInstanceState reads.
     */
    override fun onSaveInstanceState(): Bundle {
        val bundle = Bundle()
        bundle.putParcelable(BUNDLE_SUPERSTATE, super.onSaveInstanceState())
        bundle.putBoolean(BUNDLE_LEFT_EAR_TOGGLE, view.findViewById<EarSwitchView>(R.id.leftEarPlotSwitch).isChecked)
        bundle.putBoolean(BUNDLE_RIGHT_EAR_TOGGLE, view.findViewById<EarSwitchView>(R.id.rightEarPlotSwitch).isChecked)
        return bundle
    }

    @Deprecated("Superseded by pttResultV2")
    var pttResult: MimiTestResults.MimiPTTTestResult? = null
        set(value) {
            field = value
            // A null result gives a null grade, and the adapter then receives true as its second
            // argument.
            val hearingGrade = value?.toHearingGrade()

            // getEarResultFrom is called on the nullable result itself, without a safe call.
            setLeftEarResult(value.getEarResultFrom(EarType.LEFT))
            setRightEarResult(value.getEarResultFrom(EarType.RIGHT))
            // Builds the issues with an empty first set and TestType.PTT. A null result sets
            // pttIssues to null, which hides the banner.
            pttIssues = value?.let { TestResultIssuesData(emptySet(), it.toPttIssues(), TestType.PTT, it.timestamp) }

            view.findViewById<RecyclerView>(R.id.hearingGradesRv).apply {
                // A fresh adapter replaces the previous one each time a result is set. The tap
                // callback does nothing.
                adapter = HearingGradeCardAdapter(hearingGrade, hearingGrade == null) { }

                // Posting waits until the new adapter has been laid out. If the layout manager is
                // not a SnappingCardLayoutManager nothing happens. If the adapter cast fails or
                // selectedIndex is null, the snap goes to position 1.
                post {
                    val viewLayoutManager = layoutManager as? SnappingCardLayoutManager
                    viewLayoutManager?.snapToPosition((adapter as? HearingGradeCardAdapter)?.selectedIndex ?: 1)
                }
            }
            // A null result shows the UNKNOWN symmetry state.
            view.updateEarSymmetryCard(value?.earSymmetry ?: MimiTestResultEarSymmetry.UNKNOWN)
        }

    /**
     * Follows the same steps as pttResult, but reads response objects. The symmetry is mapped from
     * results.earSymmetry through fromResponse.
     */
    var pttResultV2: MimiPttTestResultResponse? = null
        set(value) {
            field = value
            val hearingGrade = value?.toHearingGrade()

            setLeftEarResult(value?.getEarResultData(EarType.LEFT))
            setRightEarResult(value?.getEarResultData(EarType.RIGHT))
            pttIssues = value?.let { TestResultIssuesData(emptySet(), it.toPttIssues(), TestType.PTT, it.timestamp) }

            view.findViewById<RecyclerView>(R.id.hearingGradesRv).apply {
                adapter = HearingGradeCardAdapter(hearingGrade, hearingGrade == null) { }

                post {
                    val viewLayoutManager = layoutManager as? SnappingCardLayoutManager
                    viewLayoutManager?.snapToPosition((adapter as? HearingGradeCardAdapter)?.selectedIndex ?: 1)
                }
            }
            view.updateEarSymmetryCard(
                value?.let { MimiTestResultEarSymmetry.fromResponse(it.results.earSymmetry) } ?: MimiTestResultEarSymmetry.UNKNOWN,
            )
        }

    /**
     * Taps on the ear switches go through the IfEnabled toggles, so a switch disabled for lack of
     * data ignores taps.
     */
    private fun setupInteractionListeners() {
        view.findViewById<EarSwitchView>(R.id.leftEarPlotSwitch).onTap { toggleLeftEarActiveIfEnabled() }
        view.findViewById<EarSwitchView>(R.id.rightEarPlotSwitch).onTap { toggleRightEarActiveIfEnabled() }
        view.findViewById<View>(R.id.tipsBtn).onTap { view.context.launchListenFidelityTips() }
        view.findViewById<ImageView>(R.id.infoBtn).onTap { showInfoDisclaimer() }
        view.findViewById<View>(R.id.disclaimerBtn).onTap { showDetailDisclaimer() }

        view.findViewById<LinearLayout>(R.id.inaccurateResultsView).onTap { showInaccurateResults() }
        view.findViewById<ImageView>(R.id.actionExport).onTap { exportResults() }
        view.findViewById<ImageView>(R.id.earSymmetryDisclaimerIv).onTap {
            view.showDisclaimer(
                view.resources.getString(R.string.ear_symmetry_disclaimer_title),
                view.resources.getString(R.string.ear_symmetry_disclaimer_body),
            )
        }
        view.findViewById<View>(R.id.resultFaqBtn).onTap {
            view.showEarSymmetryResultFaq()
        }
    }

    /**
     * The body string depends on isHealth. The title is the same in both cases.
     */
    private fun showDetailDisclaimer() {
        val title = resources.getString(R.string.disclaimer_title)
        val body = resources.getString(
            if (isHealth) R.string.mimi_health_disclaimer_body else R.string.mimi_disclaimer_body,
        )
        showDisclaimer(title, body)
    }

    private fun setupViews() {
        // The tips button is shown or removed once, at construction, based on
        // context.shouldShowTipsForHearing().
        view.findViewById<View>(R.id.tipsBtn).visibility = if (context.shouldShowTipsForHearing()) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // Each switch is told which ear it represents.
        view.findViewById<EarSwitchView>(R.id.leftEarPlotSwitch).earType = EarType.LEFT
        view.findViewById<EarSwitchView>(R.id.rightEarPlotSwitch).earType = EarType.RIGHT
    }

    /**
     * A null result clears the plot for this ear and disables its switch. A non-null result with
     * an empty audiogram also disables the switch, but still passes that empty list to the plot.
     */
    @Deprecated("Superseded by MimiPTTTestResultDataJson")
    private fun setLeftEarResult(resultData: MimiPTTTestResultData?) {
        view.findViewById<EarSwitchView>(R.id.leftEarPlotSwitch)?.hearingLoss = hearingLossLabelUseCase(resultData)
        if (resultData != null) {
            view.findViewById<PTTAudiogramView>(R.id.audiogramPlot)?.leftEarData = resultData.audiogram
            view.findViewById<EarSwitchView>(R.id.leftEarPlotSwitch).isEnabled = !resultData.audiogram.isEmpty()
        } else {
            view.findViewById<PTTAudiogramView>(R.id.audiogramPlot)?.leftEarData = emptyList()
            view.findViewById<EarSwitchView>(R.id.leftEarPlotSwitch).isEnabled = false
        }
    }

    /**
     * resultData?.audiogram.orEmpty() folds a null result and a null audiogram into an empty list,
     * so one path covers every case. For example, a null result leaves the plot empty and the
     * switch disabled.
     */
    private fun setLeftEarResult(resultData: MimiPttTestResultDataResponse?) {
        val data = resultData?.audiogram.orEmpty()
        view.findViewById<EarSwitchView>(R.id.leftEarPlotSwitch)?.hearingLoss = hearingLossLabelUseCase(resultData)
        view.findViewById<PTTAudiogramView>(R.id.audiogramPlot)?.leftEarData = data
        view.findViewById<EarSwitchView>(R.id.leftEarPlotSwitch).isEnabled = !data.isEmpty()
    }

    /**
     * Mirrors the left-ear version, for the right ear.
     */
    @Deprecated("Superseded by MimiPTTTestResultDataJson")
    private fun setRightEarResult(resultData: MimiPTTTestResultData?) {
        view.findViewById<EarSwitchView>(R.id.rightEarPlotSwitch)?.hearingLoss = hearingLossLabelUseCase(resultData)
        if (resultData != null) {
            view.findViewById<PTTAudiogramView>(R.id.audiogramPlot)?.rightEarData = resultData.audiogram
            view.findViewById<EarSwitchView>(R.id.rightEarPlotSwitch).isEnabled = !resultData.audiogram.isEmpty()
        } else {
            view.findViewById<PTTAudiogramView>(R.id.audiogramPlot)?.rightEarData = emptyList()
            view.findViewById<EarSwitchView>(R.id.rightEarPlotSwitch).isEnabled = false
        }
    }

    /**
     * Mirrors the left-ear version, for the right ear.
     */
    private fun setRightEarResult(resultData: MimiPttTestResultDataResponse?) {
        view.findViewById<EarSwitchView>(R.id.rightEarPlotSwitch)?.hearingLoss = hearingLossLabelUseCase(resultData)
        val data = resultData?.audiogram.orEmpty()
        view.findViewById<PTTAudiogramView>(R.id.audiogramPlot)?.rightEarData = data
        view.findViewById<EarSwitchView>(R.id.rightEarPlotSwitch).isEnabled = !data.isEmpty()
    }

    /**
     * Sets up a placeholder carousel with no grade before any result arrives. The snap helper is
     * attached before the first scroll.
     */
    private fun setupHearingGradeCarousel() {
        view.findViewById<RecyclerView>(R.id.hearingGradesRv).apply {
            adapter = HearingGradeCardAdapter(null, false) { }
            SnappingCardLayoutManager.attachSnap(this)
            // Starts on the last card. For example, 5 items scroll to position 4, and a null
            // adapter scrolls to 0.
            scrollToPosition(adapter?.itemCount?.minus(1) ?: 0)
        }
    }

    /**
     * Keeps the plot and the switch in step, so the switch's checked flag always matches the ear
     * shown on the plot.
     */
    private fun setLeftEarActive(active: Boolean) {
        view.findViewById<PTTAudiogramView>(R.id.audiogramPlot).setLeftEarActive(active)
        view.findViewById<EarSwitchView>(R.id.leftEarPlotSwitch).isChecked = active
    }

    private fun toggleLeftEarActiveIfEnabled() {
        val leftEarSwitch = view.findViewById<EarSwitchView>(R.id.leftEarPlotSwitch)
        // The switch's checked flag decides the new state, which is its negation. Disabled
        // switches leave everything unchanged.
        if (leftEarSwitch.isEnabled) setLeftEarActive(!leftEarSwitch.isChecked)
    }

    private fun setRightEarActive(active: Boolean) {
        view.findViewById<PTTAudiogramView>(R.id.audiogramPlot).setRightEarActive(active)
        view.findViewById<EarSwitchView>(R.id.rightEarPlotSwitch).isChecked = active
    }

    private fun toggleRightEarActiveIfEnabled() {
        val rightEarSwitch = view.findViewById<EarSwitchView>(R.id.rightEarPlotSwitch)
        if (rightEarSwitch.isEnabled) setRightEarActive(!rightEarSwitch.isChecked)
    }

    private fun showInfoDisclaimer() {
        // The body is built as: intro, a blank line, the percentage header wrapped in asterisks, a
        // blank line, then the body text. The third argument is false here, unlike the
        // two-argument calls used elsewhere.
        showDisclaimer(
            resources.getString(R.string.result_details_ptt_disclaimer_title),
            "${resources.getString(R.string.result_details_ptt_disclaimer_intro)}\n\n" +
                "*${resources.getString(R.string.result_details_ptt_disclaimer_header_percentage)}*\n\n" +
                resources.getString(R.string.result_details_ptt_disclaimer_body),
            false,
        )
    }

    private fun showInaccurateResults() {
        // With no issues set, the tap does nothing. Only PTT-only issue items reach the dialog.
        pttIssues?.let {
            val dialog = TestResultIssuesDialogFragment.instance(it.uiData().pttOnly())
            dialog.show(supportFragmentManager, null)
        }
    }

    private fun exportResults() {
        // Reads pttResult only, so when pttResult is null the tap shows no dialog.
        pttResult?.let {
            val dialog = ResultExportFragmentFactory().getInstance(it)
            dialog.show(supportFragmentManager, null)
        }
    }

    /**
     * Unwraps one ContextThemeWrapper layer when the context is a wrapper but not itself an
     * activity. The cast throws ClassCastException if the context or its base is not a
     * FragmentActivity.
     */
    private val activity: FragmentActivity get() = if (context is ContextThemeWrapper && context !is FragmentActivity) {
        (context as ContextThemeWrapper).baseContext as FragmentActivity
    } else {
        context as FragmentActivity
    }
    private val supportFragmentManager: FragmentManager get() = activity.supportFragmentManager

    /**
     * These keys must match between onSaveInstanceState and onRestoreInstanceState.
     */
    private companion object {
        // State bundle keys
        private const val BUNDLE_SUPERSTATE = "BUNDLE_SUPERSTATE"
        private const val BUNDLE_LEFT_EAR_TOGGLE = "BUNDLE_LEFT_EAR_TOGGLE"
        private const val BUNDLE_RIGHT_EAR_TOGGLE = "BUNDLE_RIGHT_EAR_TOGGLE"
    }
}
