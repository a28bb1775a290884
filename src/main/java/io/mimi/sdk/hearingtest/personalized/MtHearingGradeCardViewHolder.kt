/*
 * Fills a grade card with the mt title and mt description. The selected card shows yourGradeTv;
 * the others use INVISIBLE, so the layout does not shift.
 */
package io.mimi.sdk.hearingtest.personalized

import android.view.View
import android.view.ViewGroup

import io.mimi.sdk.common.colorImage

internal class MtHearingGradeCardViewHolder(
   parent: ViewGroup,
) : HearingGradeCardViewHolder(parent) {

   override fun fill(item: HearingGrade, selected: Boolean) {
      yourGradeTv.visibility = if (selected) View.VISIBLE else View.INVISIBLE
      // TEXT
      titleTv.setText(item.mtTitle)
      descriptionTv.setText(item.mtDescription)

      // COLOR
      item.colorImage(iconIv, "COLORCHANGEBubble")
      item.colorImage(iconIv, "COLORCHANGEBackdrop")
   }
}
