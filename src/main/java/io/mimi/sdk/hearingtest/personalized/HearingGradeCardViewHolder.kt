/*
 * Base card holder that inflates the shared grade card layout and exposes its four views to
 * subclasses, which decide in fill what to show for a grade.
 */
package io.mimi.sdk.hearingtest.personalized

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView

import io.mimi.sdk.profile.R

abstract class HearingGradeCardViewHolder(
   parent: ViewGroup,
) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_hearing_grade_card, parent, false)) {

   protected val yourGradeTv = itemView.findViewById<TextView>(R.id.yourGradeTv)
   protected val titleTv = itemView.findViewById<TextView>(R.id.titleTv)
   protected val descriptionTv = itemView.findViewById<TextView>(R.id.descriptionTv)
   protected val iconIv = itemView.findViewById<LottieAnimationView>(R.id.iconIv)

   /**
    * Called on every bind of a recycled holder, so whatever a subclass sets here replaces what an
    * earlier grade left behind.
    */
   internal abstract fun fill(item: HearingGrade, selected: Boolean)
}
