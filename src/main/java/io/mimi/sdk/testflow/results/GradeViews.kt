package io.mimi.sdk.testflow.results

import android.view.View
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import io.mimi.sdk.common.colorImage
import io.mimi.sdk.hearingtest.personalized.HearingGrade
import io.mimi.sdk.testflow.R

/**
 * Fills view_result_grade inside [view]: the grade's coloured icon, its title and description (picked by the caller per
 * test kind); no grade shows the unknown text and a grey icon.
 */
internal fun showGrade(view: View, grade: HearingGrade?, title: (HearingGrade) -> Int, description: (HearingGrade) -> Int) {
    view.findViewById<LottieAnimationView>(R.id.gradeIcon).apply {
        setAnimation(R.raw.signal_icon)
        grade.colorImage(this, "COLORCHANGESignal")
        grade.colorImage(this, "COLORCHANGEBackdrop")
    }
    view.findViewById<TextView>(R.id.gradeTitleTv).text = view.context.getString(grade?.let(title) ?: R.string.ht_dunno)
    view.findViewById<TextView>(R.id.gradeDescriptionTv).text = grade?.let { view.context.getString(description(it)) }
}
