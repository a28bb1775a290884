/*
 * Binds a HearingGrade to the inherited card views using the grade's PTT title and description,
 * showing the "your grade" label only for the selected grade and coloring the signal icon through
 * colorImage.
 */
package io.mimi.sdk.hearingtest.personalized

import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import io.mimi.sdk.common.colorImage
import io.mimi.sdk.profile.R

internal class PttHearingGradeCardViewHolder(parent: ViewGroup) :
    HearingGradeCardViewHolder(parent) {

    init {
        iconIv.setAnimation(R.raw.signal_icon)
    }

    override fun fill(item: HearingGrade, selected: Boolean) {
        yourGradeTv.visibility = if (selected) View.VISIBLE else View.GONE
        titleTv.setText(item.pttTitle)
        descriptionTv.text = getFormattedDescription(item.pttDescription)

        item.colorImage(iconIv, "COLORCHANGESignal")
        item.colorImage(iconIv, "COLORCHANGEBackdrop")
    }

    private fun getFormattedDescription(@StringRes descriptionRes: Int): String {
        val description = itemView.context.getString(descriptionRes)
        // Only the first ". " becomes a line break, so "A. B. C." shows as "A.\nB. C."; text
        // without ". " is returned unchanged.
        return description.replaceFirst(". ", ".\n")
    }
}
