/*
 * Five hearing grades, each tying a score to a color resource and three string resources: title,
 * long description and short description. The screens in this package index grades through
 * values(), so declaration order is the order of the cards.
 */
package io.mimi.sdk.hearingtest.result

import io.mimi.sdk.profile.R

/**
 * Score rises as hearing gets worse: EXCELLENT is 1 and IMPAIRED is 5. Because IMPAIRED is
 * declared first, it is index 0 in values() and EXCELLENT is index 4.
 */
enum class HearingGrade(val score: Int, val color: Int, val title: Int, val description: Int, val shortDescription: Int) {
    IMPAIRED(5, R.color.impaired, R.string.ht_grade_impaired, R.string.ht_grade_impaired_description,
            R.string.ht_grade_impaired_description_short),
    LIMITED(4, R.color.limited, R.string.ht_grade_limited, R.string.ht_grade_limited_description,
            R.string.ht_grade_limited_description_short),
    AVERAGE(3, R.color.average, R.string.ht_grade_average, R.string.ht_grade_average_description,
            R.string.ht_grade_average_description_short),
    GOOD(2, R.color.good, R.string.ht_grade_good, R.string.ht_grade_good_description,
            R.string.ht_grade_good_description_short),
    EXCELLENT(1, R.color.excellent, R.string.ht_grade_excellent, R.string.ht_grade_excellent_description,
            R.string.ht_grade_excellent_description_short)
}
