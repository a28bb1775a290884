/*
 * Binds a hearing grade to a card for PtT tests. `init` loads the signal animation once per
 * holder. `fill` then sets the texts through a loss formatter, shows the "your grade" label only
 * for the selected card, and tints two named layers of the icon in the grade's color.
 */
package io.mimi.sdk.testflow.results

import android.view.View
import android.view.ViewGroup
import io.mimi.sdk.testflow.R
import io.mimi.sdk.testflow.shared.HearingGrade
import io.mimi.sdk.testflow.shared.HearingGradeLossFormatter
import io.mimi.sdk.testflow.shared.StringProviderImpl
import io.mimi.sdk.testflow.shared.colorImage

/**
 * Impl of a [HearingGradeCardViewHolder] for PtT tests.
 */
private class PttHearingGradeCardViewHolder(parent: ViewGroup) : HearingGradeCardViewHolder(parent) {

    init {
        iconIv.setAnimation(R.raw.signal_icon)
    }

    override fun fill(item: HearingGrade, selected: Boolean) {

        val lossFormatter = HearingGradeLossFormatter(
            item,
            StringProviderImpl(itemView.context)
        )
        // GONE rather than INVISIBLE, so unselected cards do not reserve space for the label.
        yourGradeTv.visibility = if (selected) View.VISIBLE else View.GONE
        titleTv.text = lossFormatter.getDescription(shortened = true)
        // The long description is split onto two lines after its first sentence.
        descriptionTv.text = lossFormatter.getDetailedDescription(shortened = false).getFormattedDescription()
        // Both named layers are recolored for the given grade.
        item.colorImage(iconIv, "COLORCHANGESignal")
        item.colorImage(iconIv, "COLORCHANGEBackdrop")
    }

    private fun String.getFormattedDescription(): String {
        // Only the first match changes, so "A. B. C" becomes "A.\nB. C".
        return replaceFirst(". ",".\n")
    }
}
