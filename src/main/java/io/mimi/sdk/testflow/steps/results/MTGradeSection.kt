/*
 * Content section for MT results. It passes the response's grade, converted to a hearing grade
 * when present, to showGrade with the MT title and description.
 */
package io.mimi.sdk.testflow.steps.results

import android.view.View
import io.mimi.sdk.core.model.tests.MimiMtTestResultResponse
import io.mimi.sdk.testflow.R
import io.mimi.sdk.testflow.results.showGrade
import io.mimi.sdk.testflow.shared.toHearingGrade
import io.mimi.sdk.ux.flow.view.ContentSection

internal class MTGradeSection(view: View) : ContentSection(view) {
    override val layoutResId: Int = R.layout.content_result_mt_grade

    fun updateResult(result: MimiMtTestResultResponse) =
        showGrade(view, result.mt.hearingGrade?.toHearingGrade(), { it.mtTitle }, { it.mtDescription })
}
