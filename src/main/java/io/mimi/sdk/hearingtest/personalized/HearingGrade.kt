/*
 * Defines five hearing grades. Each grade pairs a numeric score with a color resource and two sets
 * of string resources, one prefixed mt and one prefixed ptt. The constants run from IMPAIRED
 * (score 5) to EXCELLENT (score 1), so declaration index and score run in opposite directions:
 * index = 5 - score. The card adapter shows the grades in values() order. The grades dialog
 * defaults to values().size / 2, which is index 2, AVERAGE. The in-silence dialog picks the
 * constant whose score equals a result's hearingGrade.
 */
package io.mimi.sdk.hearingtest.personalized

import androidx.annotation.StringRes

import io.mimi.sdk.profile.R

/**
 * Each constant has its own score. The lookup by score in the in-silence dialog takes the first
 * match, so a duplicate score would hide the later constant.
 */
enum class HearingGrade(
   val score: Int,
   val color: Int,
   @StringRes val mtTitle: Int,
   @StringRes val mtDescription: Int,
   @StringRes val mtShortDescription: Int,
   @StringRes val pttTitle: Int,
   @StringRes val pttDescription: Int,
   @StringRes val pttShortDescription: Int,
   @StringRes val pttLoss: Int
) {

   /**
    * Declaration order sets each card's position in the carousel. Reordering the constants moves
    * the cards and changes which grade sits in the default middle slot.
    */
   IMPAIRED(
      score = 5,
      color = R.color.impaired,
      mtTitle = R.string.ht_grade_impaired,
      mtDescription = R.string.ht_grade_impaired_description,
      mtShortDescription = R.string.ht_grade_impaired_description_short,
      pttTitle = R.string.ht_grade_impaired_loss_short,
      pttDescription = R.string.ht_grade_impaired_loss_description,
      pttShortDescription = R.string.ht_grade_impaired_loss_description_short,
      pttLoss = R.string.ht_grade_impaired_loss
   ),
   LIMITED(
      score = 4,
      color = R.color.limited,
      mtTitle = R.string.ht_grade_limited,
      mtDescription = R.string.ht_grade_limited_description,
      mtShortDescription = R.string.ht_grade_limited_description_short,
      pttTitle = R.string.ht_grade_limited_loss_short,
      pttDescription = R.string.ht_grade_limited_loss_description,
      pttShortDescription = R.string.ht_grade_limited_loss_description_short,
      pttLoss = R.string.ht_grade_limited_loss
   ),
   AVERAGE(
      score = 3,
      color = R.color.average,
      mtTitle = R.string.ht_grade_average,
      mtDescription = R.string.ht_grade_average_description,
      mtShortDescription = R.string.ht_grade_average_description_short,
      pttTitle = R.string.ht_grade_average_loss_short,
      pttDescription = R.string.ht_grade_average_loss_description,
      pttShortDescription = R.string.ht_grade_average_loss_description_short,
      pttLoss = R.string.ht_grade_average_loss
   ),
   GOOD(
      score = 2,
      color = R.color.good,
      mtTitle = R.string.ht_grade_good,
      mtDescription = R.string.ht_grade_good_description,
      mtShortDescription = R.string.ht_grade_good_description_short,
      pttTitle = R.string.ht_grade_good_loss_short,
      pttDescription = R.string.ht_grade_good_loss_description,
      pttShortDescription = R.string.ht_grade_good_loss_description_short,
      pttLoss = R.string.ht_grade_good_loss
   ),
   EXCELLENT(
      score = 1,
      color = R.color.excellent,
      mtTitle = R.string.ht_grade_excellent,
      mtDescription = R.string.ht_grade_excellent_description,
      mtShortDescription = R.string.ht_grade_excellent_description_short,
      pttTitle = R.string.ht_grade_excellent_loss_short,
      pttDescription = R.string.ht_grade_excellent_loss_description,
      pttShortDescription = R.string.ht_grade_excellent_loss_description_short,
      pttLoss = R.string.ht_grade_excellent_loss
   );
}
