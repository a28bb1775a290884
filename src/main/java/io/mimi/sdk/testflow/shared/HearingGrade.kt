package io.mimi.sdk.testflow.shared

import io.mimi.sdk.hearingtest.personalized.HearingGrade

/**
 * The grade whose score this is (1 best … 5), null for any other number.
 */
fun Int.toHearingGrade(): HearingGrade? = HearingGrade.values().find { it.score == this }
