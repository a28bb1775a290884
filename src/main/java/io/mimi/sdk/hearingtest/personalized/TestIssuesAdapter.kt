/*
 * Shows one card per TestResultIssueUiData entry by inflating a single card layout and binding a
 * color, icon and description to it for each position. Error issues get the theme's error color
 * and all others the warning color. With several issues, SnappingCardLayoutManager adjusts each
 * card from its position and the total count. A single card is instead stretched to the full width
 * of its parent.
 */
package io.mimi.sdk.hearingtest.personalized

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import io.mimi.sdk.profile.R
import io.mimi.sdk.ux.util.colorForAttribute
import io.mimi.sdk.ux.widget.adapter.SnappingCardLayoutManager

internal class TestIssuesAdapter(
    private val issues: List<TestResultIssueUiData>
) : RecyclerView.Adapter<VH>() {

    override fun getItemCount(): Int = issues.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        LayoutInflater.from(parent.context)
            .inflate(R.layout.view_test_issue_card, parent, false)
            .let(::VH)

    override fun onBindViewHolder(holder: VH, position: Int) {
        val data = issues[position]
        with(holder.itemView) {
            val colorAttr = if (data.isError) R.attr.mimiErrorColor else R.attr.mimiWarningColor

            findViewById<CardView>(R.id.cardView).setCardBackgroundColor(colorForAttribute(context, colorAttr))
            findViewById<ImageView>(R.id.iconIv).setImageResource(data.icon)
            findViewById<TextView>(R.id.descriptionTv).setText(data.description)

            // itemCount equals issues.size, so a list with one issue takes the else branch and
            // that card fills the row.
            if (itemCount > 1) {
                SnappingCardLayoutManager.adjustCard(this, position, issues.size)
            } else this.layoutParams.run {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                // Reassigning layoutParams makes the view apply the new width, because changing
                // the params object alone does not request a new layout.
                this@with.layoutParams = this
            }
        }
    }
}
