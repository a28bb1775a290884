package io.mimi.sdk.hearingtest.personalized

import io.mimi.sdk.core.model.tests.MimiTestResultError
import io.mimi.sdk.core.model.tests.MimiTestResultError.PTTResultError
import io.mimi.sdk.core.model.tests.MimiTestResults.MimiTestResultData
import io.mimi.sdk.testflow.activity.TestType

/**
 * Builds one entry per UI issue, listing each test type that caused it. Sets drop repeats, so a
 * test type appears at most once per issue.
 */
internal fun TestResultIssuesData.uiData(): Map<TestResultIssueUiData, Array<TestType>> {
    val issueToTestTypes = mutableMapOf<TestResultIssueUiData, MutableSet<TestType>>()

    fun TestResultIssueUiData.addIssue(test: TestType) =
        issueToTestTypes.getOrPut(this) { mutableSetOf() }.add(test)

    // Every MT error maps to MISSING_DATA, whichever error it is.
    if (mtIssues.isNotEmpty()) {
        TestResultIssueUiData.MISSING_DATA.addIssue(TestType.MT)
    }

    // Several PTT errors map to MISSING_DATA; converting to a set adds PTT to it only once.
    pttIssues
        .map { it.issue() }
        .toSet()
        .forEach { uiData ->
            uiData.addIssue(TestType.PTT)
        }

    return issueToTestTypes
        .map { (issue, tests) ->
            tests
                .toTypedArray()
                .apply {
                    // the most recent test with issues comes first
                    if (size > 1) sortWith(
                        compareBy { it != mostRecentTestWithIssues }
                    )
                }
                .let { issue to it }
        }
        .toMap()
}

private fun PTTResultError.issue(): TestResultIssueUiData =
    when (this) {
        PTTResultError.UNCALIBRATED_HEADPHONES -> TestResultIssueUiData.UNCALIBRATED_HEADPHONES
        PTTResultError.LOUD_ENVIRONMENT -> TestResultIssueUiData.LOUD_ENVIRONMENT
        PTTResultError.VISUALIZATION_MISSING_FREQUENCY,
        PTTResultError.MISSING_AUDIOGRAM,
        PTTResultError.MISSING_CENTER_FREQUENCY -> TestResultIssueUiData.MISSING_DATA
    }

/**
 * A non-null error goes first, then the warnings. Null warnings and a null error give an empty
 * list.
 */
internal fun MimiTestResultData.issues(): List<MimiTestResultError> =
    (warnings.orEmpty().toMutableList()).apply { error?.let { add(0, it) } }.toList()
