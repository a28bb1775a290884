package io.mimi.sdk.hearingtest.personalized

import io.mimi.sdk.testflow.activity.TestType

/**
 * Keeps only issues whose test list contains PTT. The result is empty if none do.
 */
private fun Map<TestResultIssueUiData, Array<TestType>>.pttOnly(): Map<TestResultIssueUiData, Array<TestType>> =
   filter { (_, tests) -> TestType.PTT in tests }
