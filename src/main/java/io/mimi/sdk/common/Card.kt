/*
 * Ties each profile screen card kind to the view id of its card in the profile layouts, so code
 * can pick cards by enum and find their views by layoutId.
 */
package io.mimi.sdk.common

import androidx.annotation.IdRes
import io.mimi.sdk.profile.R

enum class Card(@IdRes val layoutId: Int) {
  CREATE_HEARING_ID(R.id.createHearingIdCard),
  ESTIMATE_HEARING(R.id.estimateHearingCard),
  VERIFY_EMAIL(R.id.verifyEmailCard),
  REGISTER(R.id.registerWithMimiCard),
  SAVE_HEARING_ID(R.id.saveHearingIDCard),
  COMPLETE_HEARING_ID(R.id.completeHearingIdCard),
  LOG_IN(R.id.logInCard),
  REFRESH_HEARING_ID(R.id.refreshHearingIdCard),
  YOUR_ACCOUNT(R.id.yourAccountCard),
  YOUR_HEARING_ID(R.id.yourHearingIdCard),
  LOG_OUT(R.id.logOutCard),
  HEARING_TEST_GRADE(R.id.hearingTestGradeCard),
  /**
   * Shares the grade card's meaning but points at its separate placeholder view.
   */
  HEARING_TEST_GRADE_SKELETON(R.id.hearingTestGradeCardSkeleton),
  CUSTOM_BRANDING(R.id.brandingCard)
}
