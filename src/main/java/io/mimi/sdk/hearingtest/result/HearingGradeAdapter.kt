/*
 * Builds one card per HearingGrade in declaration order and marks the card whose grade equals
 * selectedGrade. It also sets side margins so that the first and last cards can scroll to the
 * middle of the screen.
 */
package io.mimi.sdk.hearingtest.result

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.mimi.sdk.common.getDp
import io.mimi.sdk.ux.util.getPx
import io.mimi.sdk.common.getScreenWidthDp
import io.mimi.sdk.profile.R

/**
 * If selectedGrade is null, no card is bound as selected.
 */
internal class HearingGradeAdapter(private val selectedGrade: HearingGrade?): RecyclerView.Adapter<VH>() {

    override fun getItemCount() = HearingGrade.values().size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = VH(parent)

    override fun onBindViewHolder(holder: VH, position: Int) {
        val view = holder.itemView
        val grade = HearingGrade.values()[position]
        holder.fill(grade, selected = grade == selectedGrade)

        val cardWidthPx = view.context.resources.getDimension(R.dimen.hearing_grade_width)
        val cardWidth = cardWidthPx.toInt().getDp()
        // Centers the first and last cards on screen
        val sidePadding = (view.context.getScreenWidthDp() - cardWidth) / 2
        val sidePaddingPX = sidePadding.getPx()
        val viewParams = view.layoutParams as RecyclerView.LayoutParams

        // Inner positions get an explicit 0 so that a recycled view does not keep an edge margin
        // from its earlier position.
        viewParams.setMargins(
                if (position == 0) sidePaddingPX else 0, 0,
                if (position == HearingGrade.values().size - 1) sidePaddingPX else 0, 0
        )
    }
}
