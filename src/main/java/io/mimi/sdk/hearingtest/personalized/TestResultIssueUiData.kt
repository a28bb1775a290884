/*
 * Fixes, for each kind of test-result issue, whether it counts as an error, plus its small icon
 * and its long and short text resources. Only MISSING_DATA is an error, so TestIssuesAdapter
 * colors the other two with the warning color.
 */
package io.mimi.sdk.hearingtest.personalized

import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import androidx.annotation.StringRes
import io.mimi.sdk.profile.R

@Keep
internal enum class TestResultIssueUiData(
    val isError: Boolean,
    @DrawableRes val icon: Int,
    @StringRes val description: Int,
    @StringRes val shortDescription: Int
) {
    MISSING_DATA(
        true,
        R.drawable.ic_icon_small_alert,
        R.string.result_issues_item_missing_data,
        R.string.result_issues_item_missing_data_short
    ),
    LOUD_ENVIRONMENT(
        false,
        R.drawable.ic_icon_small_noise_on,
        R.string.result_issues_item_ambient_noise,
        R.string.result_issues_item_ambient_noise_short
    ),
    UNCALIBRATED_HEADPHONES(
        false,
        R.drawable.ic_icon_small_headphones,
        R.string.result_issues_item_uncalibrated_headphones,
        R.string.result_issues_item_uncalibrated_headphones_short
    )
}
