/*
 * Groups the MT and PTT result errors into sets, so no error repeats, along with the type and
 * timestamp of the latest test that had issues.
 */
package io.mimi.sdk.hearingtest.personalized

import androidx.annotation.Keep
import io.mimi.sdk.core.model.tests.MimiTestResultError.MTResultError
import io.mimi.sdk.core.model.tests.MimiTestResultError.PTTResultError
import io.mimi.sdk.testflow.activity.TestType

@Keep
internal data class TestResultIssuesData(
    val mtIssues: Set<MTResultError>,
    val pttIssues: Set<PTTResultError>,
    val mostRecentTestWithIssues: TestType,
    val mostRecentTestWithIssuesTimestamp: Long
)
