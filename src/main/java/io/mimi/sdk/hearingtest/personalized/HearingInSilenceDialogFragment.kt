/*
 * Bottom-sheet dialog showing the latest PTT result: an audiogram plot with per-ear switches, the
 * test date, a grade carousel and a banner for result issues. It shares
 * PersonalizedHearingTestViewModel with the activity and builds its own
 * HearingInSilenceDialogViewModel from it through a custom factory. onActivityCreated registers
 * the observers, then sets up the views and tap listeners. LiveData then pushes values to the
 * observers, which look the views up again on each update and skip the work when the view is gone.
 * Taps on the ear switches go to the dialog view model, and its changes flow back to the plot and
 * switches through the observers.
 */
package io.mimi.sdk.hearingtest.personalized

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import io.mimi.sdk.common.audiogram.PTTAudiogramView
import io.mimi.sdk.common.getHearingLossDB
import io.mimi.sdk.core.model.tests.MimiTestResults
import io.mimi.sdk.profile.R
import io.mimi.sdk.testflow.activity.TestType
import io.mimi.sdk.ux.util.UiUtils.onTap
import io.mimi.sdk.authflow.fragment.BaseBottomSheetDialogFragment
import io.mimi.sdk.ux.widget.adapter.SnappingCardLayoutManager
import java.text.SimpleDateFormat
import java.util.Date

internal class HearingInSilenceDialogFragment : BaseBottomSheetDialogFragment() {

    //region Dependencies

    private val personalizedHearingTestViewModel: PersonalizedHearingTestViewModel by activityViewModels()

    /**
     * The factory ignores modelClass and always builds HearingInSilenceDialogViewModel. The
     * unchecked cast holds only because this delegate requests that type.
     */
    private val hearingInSilenceDialogViewModel: HearingInSilenceDialogViewModel by viewModels {
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>) =
                HearingInSilenceDialogViewModel(personalizedHearingTestViewModel) as T
        }
    }

    //endregion

    //region View Preparation

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dialog_hearing_in_silence, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Observers are registered before the views are set up. LiveData delivers values only once
        // the view lifecycle has started, so the earType values set in setupViews are in place by
        // then.
        setupObservers()
        setupViews(requireView())
        setupInteractionListeners(requireView())
    }

    //endregion

    //region Setups

    private fun setupObservers() {
        with (hearingInSilenceDialogViewModel) {
            rightEarActive.observe(viewLifecycleOwner, rightEarActiveObserver)
            leftEarActive.observe(viewLifecycleOwner, leftEarActiveObserver)
            latestResult.observe(viewLifecycleOwner, latestResultObserver)
            rightEarLatestResult.observe(viewLifecycleOwner, rightEarResultObserver)
            leftEarLatestResult.observe(viewLifecycleOwner, leftEarResultObserver)
        }
        // The issues banner is hidden when the value is null, when there are no issues, or when
        // none of the issues involve PTT.
        personalizedHearingTestViewModel.latestResultIssues.observe(viewLifecycleOwner, Observer {
            view!!.findViewById<LinearLayout>(R.id.inaccurateResultsView).isGone = it
                ?.uiData()
                ?.pttOnly()
                .isNullOrEmpty()
        })
    }

    private fun setupInteractionListeners(view: View) {
        with (view) {
            findViewById<ImageView>(R.id.closeBtn).onTap { dismissAllowingStateLoss() }
            findViewById<EarSwitchView>(R.id.leftEarPlotSwitch).onTap(hearingInSilenceDialogViewModel::toggleLeftEarActive)
            findViewById<EarSwitchView>(R.id.rightEarPlotSwitch).onTap(hearingInSilenceDialogViewModel::toggleRightEarActive)
            findViewById<Button>(R.id.tipsBtn).onTap { showTipsForHearing(requireContext()) }
            findViewById<ImageView>(R.id.infoBtn).onTap(::showDisclaimer)
            findViewById<LinearLayout>(R.id.inaccurateResultsView).onTap(::showInaccurateResults)
        }
    }

    private fun setupViews(view: View) {
        setAllowDragging(true)
        view.findViewById<Button>(R.id.tipsBtn).isVisible = shouldShowTipsForHearing(requireContext())
        view.findViewById<EarSwitchView>(R.id.leftEarPlotSwitch).earType = MimiTestResults.EarType.LEFT
        view.findViewById<EarSwitchView>(R.id.rightEarPlotSwitch).earType = MimiTestResults.EarType.RIGHT
    }

    /**
     * Runs again on each latest-result update. A new adapter marks grade as selected, and the
     * carousel snaps to its index. For example, score 3 gives index 2, AVERAGE.
     */
    private fun setupHearingGradeCarousel(grade: HearingGrade) {
        view?.findViewById<RecyclerView>(R.id.hearingGradesRv)?.let {
            it.adapter = HearingGradeCardAdapter(grade, ::PttHearingGradeCardViewHolder)
            SnappingCardLayoutManager.attachSnap(it, HearingGrade.values().indexOf(grade))
        }
    }

    private fun showDisclaimer() {
        BottomSheetDialog(requireContext()).run {
            setContentView(layoutInflater.inflate(R.layout.dialog_ptt_disclaimer, null).apply {
                findViewById<View>(R.id.actionBtn).onTap {
                    dismiss()
                }
            })
            show()
        }
    }

    /**
     * Does nothing when no issues value is set. Otherwise it passes only the PTT-related issues to
     * the issues dialog.
     */
    private fun showInaccurateResults() {
        personalizedHearingTestViewModel.latestResultIssues.value?.let {
            TestResultIssuesDialogFragment.instance(it.uiData().pttOnly())
                .show(parentFragmentManager, null)
        }
    }

    //endregion

    //region UI observers

    private val rightEarActiveObserver = Observer<Boolean> { isActive ->
        view?.let {
            // Each toggle updates both the plot's visibility flag for that ear and the switch's
            // checked state, keeping the two in step.
            it.findViewById<PTTAudiogramView>(R.id.audiogramPlot).apply { rightEarActive = isActive }
            it.findViewById<EarSwitchView>(R.id.rightEarPlotSwitch).isChecked = isActive
        }
    }

    private val leftEarActiveObserver = Observer<Boolean> { isActive ->
        view?.let {
            it.findViewById<PTTAudiogramView>(R.id.audiogramPlot).apply { leftEarActive = isActive }
            it.findViewById<EarSwitchView>(R.id.leftEarPlotSwitch).isChecked = isActive
        }
    }

    private val rightEarResultObserver = Observer<MimiTestResults.MimiPTTTestResultData?> { result ->
        result?.let {
            view?.findViewById<PTTAudiogramView>(R.id.audiogramPlot)?.apply { rightEarData = it.audiogram }
            view?.findViewById<EarSwitchView>(R.id.rightEarPlotSwitch)?.apply {
                // A result without dbHearingLoss shows the platform's unknownName string instead
                // of a formatted dB value.
                hearingLoss = it.dbHearingLoss?.let { db -> getHearingLossDB(requireContext(), db) } ?: getString(android.R.string.unknownName)
            }
        }
    }

    private val leftEarResultObserver = Observer<MimiTestResults.MimiPTTTestResultData?> { result ->
        result?.let {
            view?.findViewById<PTTAudiogramView>(R.id.audiogramPlot)?.apply { leftEarData = it.audiogram }
            view?.findViewById<EarSwitchView>(R.id.leftEarPlotSwitch)?.apply {
                hearingLoss = it.dbHearingLoss?.let { db -> getHearingLossDB(requireContext(), db) } ?: getString(android.R.string.unknownName)
            }
        }
    }

    private val latestResultObserver = Observer<MimiTestResults.MimiPTTTestResult?> { result ->
        result?.run {
            view?.findViewById<TextView>(R.id.testTakenTv)?.run {
                // Date reads timestamp as epoch milliseconds, and the date is formatted in the
                // default locale's date style.
                text = getString(R.string.result_details_ptt_audiogram_date_format, SimpleDateFormat.getDateInstance().format(Date(timestamp)))
            }
            // Maps the result's hearingGrade to the constant with the same score. A value with no
            // matching score leaves the carousel untouched.
            HearingGrade.values().find { it.score == hearingGrade }?.let(::setupHearingGradeCarousel)
        }
    }

    //endregion
}

/**
 * Keeps only the issues whose test list contains PTT. An issue listed only for other test types is
 * dropped.
 */
private fun Map<TestResultIssueUiData, Array<TestType>>.pttOnly(): Map<TestResultIssueUiData, Array<TestType>> =
   filter { (_, tests) -> TestType.PTT in tests }
