/*
 * Binds one hearing grade to an inflated grade card: it marks whether this is the user's grade,
 * sets the grade's title and description, and tints the card's Lottie icon.
 */
package io.mimi.sdk.hearingtest.result

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import io.mimi.sdk.common.colorImage
import io.mimi.sdk.profile.R

/** A grade card of [HearingGradeAdapter]. */
internal class VH(parent: ViewGroup) :
    RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_hearing_grade_card, parent, false)) {

    fun fill(grade: HearingGrade, selected: Boolean) {
        // INVISIBLE rather than GONE, so the "your grade" label keeps its space on cards that are
        // not selected.
        itemView.findViewById<View>(R.id.yourGradeTv).visibility = if (selected) View.VISIBLE else View.INVISIBLE
        itemView.findViewById<TextView>(R.id.titleTv).setText(grade.title)
        itemView.findViewById<TextView>(R.id.descriptionTv).setText(grade.description)
        val iconIv = itemView.findViewById<LottieAnimationView>(R.id.iconIv)
        // colorImage gets the grade and one layer name per call, so the bubble and the backdrop
        // layers are tinted separately.
        colorImage(grade, iconIv, "COLORCHANGEBubble")
        colorImage(grade, iconIv, "COLORCHANGEBackdrop")
    }
}
