/*
 * Feeds every HearingGrade into a RecyclerView as one card. The supplied factory builds each card,
 * and the adapter flags the card whose grade equals selectedGrade.
 */
package io.mimi.sdk.hearingtest.personalized

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import io.mimi.sdk.ux.widget.adapter.SnappingCardLayoutManager

class HearingGradeCardAdapter(
   private val selectedGrade: HearingGrade?,
   private val createViewHolder: (parent: ViewGroup) -> HearingGradeCardViewHolder,
) : RecyclerView.Adapter<HearingGradeCardViewHolder>() {

   override fun getItemCount(): Int {
      return HearingGrade.values().size
   }

   override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HearingGradeCardViewHolder {
      return createViewHolder(parent)
   }

   override fun onBindViewHolder(holder: HearingGradeCardViewHolder, position: Int) {
      val cardView = holder.itemView
      // The position maps directly to the values() index. With a null selectedGrade, no card is
      // marked as selected.
      holder.fill(HearingGrade.values()[position], HearingGrade.values()[position] == selectedGrade)
      SnappingCardLayoutManager.adjustCard(cardView, position, HearingGrade.values().size)
   }
}
