package io.mimi.sdk.testflow.results

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import io.mimi.sdk.hearingtest.personalized.HearingGrade
import io.mimi.sdk.testflow.R

/**
 * The personalization results sheet's body: the hearing grade the sound personalization is tuned to.
 */
class CTPersonalizationResultsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
        inflate(context, R.layout.view_ct_personalization_results, this)
    }

    fun setHearingGrade(grade: HearingGrade) = showGrade(this, grade, { it.mtTitle }, { it.mtShortDescription })
}
