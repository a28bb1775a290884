/*
 * Fills the PTT result layout from one response. It first sets the grade text through the shared
 * showGrade helper. Then, for each ear result, it sets the plot's left or right data and that
 * ear's loss label.
 */
package io.mimi.sdk.testflow.steps.results

import android.view.View
import android.widget.TextView
import io.mimi.sdk.common.audiogram.PTTAudiogramView
import io.mimi.sdk.common.getHearingLossDB
import io.mimi.sdk.core.model.tests.MimiPttTestResultResponse
import io.mimi.sdk.core.model.tests.MimiTestResults
import io.mimi.sdk.core.model.tests.earType
import io.mimi.sdk.testflow.R
import io.mimi.sdk.testflow.results.showGrade
import io.mimi.sdk.testflow.shared.toHearingGrade
import io.mimi.sdk.ux.flow.view.ContentSection

/**
 * Both ears' audiograms on one plot, each ear's hearing loss, and the grade.
 */
internal class PTTAudiogramSection(view: View) : ContentSection(view) {
    override val layoutResId: Int = R.layout.content_result_ptt_audiogram

    fun updateAudiogram(result: MimiPttTestResultResponse) {
        val ptt = result.ptt
        showGrade(view, ptt.hearingGrade?.toHearingGrade(), { it.pttTitle }, { it.pttDescription })
        val plot = view.findViewById<PTTAudiogramView>(R.id.audiogramPlot)
        for (ear in ptt.results) {
            // Results whose ear is neither left nor right are skipped entirely. A second result
            // for the same ear overwrites the first one's plot data and text.
            val (textId, labelId) = when (ear.earType()) {
                MimiTestResults.EarType.LEFT -> { plot.leftEarData = ear.audiogram; R.id.leftLossTv to R.string.flow_results_loss_left }
                MimiTestResults.EarType.RIGHT -> { plot.rightEarData = ear.audiogram; R.id.rightLossTv to R.string.flow_results_loss_right }
                else -> continue
            }
            // A missing dbHearingLoss falls back to the platform's unknown-name string, so every
            // left or right result still sets its label.
            val loss = ear.dbHearingLoss?.let { getHearingLossDB(view.context, it) }
                ?: view.context.getString(android.R.string.unknownName)
            view.findViewById<TextView>(textId).text = view.context.getString(labelId, loss)
        }
    }
}
