/*
 * Derives display state from the base view model's latestTestResults: hearing grades, which tests
 * exist, per-ear percentages and a summary of result issues. Each property is a separate map over
 * that one source, so all of them re-emit together whenever it changes. Issues are collected per
 * test as each result's error followed by its warnings, turned into MT or PTT error codes, and
 * uiData then groups them into display issue kinds keyed to the tests that raised them.
 * getHeaderErrorFromTestType reads the source's current value instead of observing it.
 */
package io.mimi.sdk.hearingtest.personalized

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import io.mimi.sdk.common.base.BasePersonalizedProfileViewModel
import io.mimi.sdk.common.testType
import io.mimi.sdk.core.model.tests.MimiTestResultError
import io.mimi.sdk.core.model.tests.MimiTestResultError.PTTResultError
import io.mimi.sdk.core.model.tests.MimiTestResults
import io.mimi.sdk.core.model.tests.MimiTestResults.MimiTestResultData
import io.mimi.sdk.core.model.tests.earType
import io.mimi.sdk.profile.R
import io.mimi.sdk.testflow.activity.TestType

class PersonalizedHearingTestViewModel : BasePersonalizedProfileViewModel() {

    /**
     * BOTH and NONE give no header error in getHeaderErrorFromTestType, which handles only the
     * single-test cases.
     */
    enum class TakenTest {
        MT, PTT, BOTH, NONE
    }

    /**
     * Uses the grade of the newer test, with a missing timestamp counted as 0, so a tie goes to
     * MT; for example, PTT at 200 and MT at 100 yields the PTT grade. The result is null when no
     * HearingGrade score matches.
     */
    val latestGrade = latestTestResults.map { data ->
        HearingGrade.values().forEach { grade ->
            val score = data?.let {
                val pttTimestamp = it.ptt?.timestamp ?: 0L
                val mtTimestamp = it.mt?.timestamp ?: 0L
                if (pttTimestamp > mtTimestamp) {
                    it.ptt?.hearingGrade
                } else {
                    it.mt?.hearingGrade
                }
            }
            if (score != null && grade.score == score) return@map grade
        }
        return@map null
    }

    /**
     * Emits the first HearingGrade whose score equals the PTT hearing grade, or null when none
     * matches.
     */
    val pttGrade = latestTestResults.map { data ->
        HearingGrade.values().forEach { grade ->
            if (data?.ptt?.hearingGrade == grade.score) return@map grade
        }
        return@map null
    }

    val mtGrade = latestTestResults.map { data ->
        HearingGrade.values().forEach { grade ->
            if (data?.mt?.hearingGrade == grade.score) return@map grade
        }
        return@map null
    }

    /**
     * Checks are ordered so that BOTH wins before either single test is considered.
     */
    val userTestType = latestTestResults.map { result ->
        when {
            result?.ptt != null && result.mt != null -> TakenTest.BOTH
            result?.ptt != null -> TakenTest.PTT
            result?.mt != null -> TakenTest.MT
            else -> TakenTest.NONE
        }
    }

    /**
     * Codes that forCode does not recognise are dropped, and repeats are merged by toSet. When
     * only one test has issues, that test becomes the reported type. When both do,
     * latestTakenTestType decides. When neither does, the whole value is null.
     */
    internal val latestResultIssues = latestTestResults.map { result ->
        result?.let {
            val mtResultIssues = it.mt?.results
                ?.flatMap { testData -> testData.issues() }
                ?.mapNotNull { issue -> MimiTestResultError.MTResultError.forCode(issue.code) }
                ?.toSet() ?: setOf()
            val pttResultIssues = it.ptt?.results
                ?.flatMap { testData -> testData.issues() }
                ?.mapNotNull { issue -> MimiTestResultError.PTTResultError.forCode(issue.code) }
                ?.toSet() ?: setOf()
            val hasMTIssues = mtResultIssues.isNotEmpty()
            val hasPTTIssues = pttResultIssues.isNotEmpty()
            val testType = when {
                hasMTIssues && !hasPTTIssues -> TestType.MT
                hasPTTIssues && !hasMTIssues -> TestType.PTT
                hasMTIssues && hasPTTIssues -> it.latestTakenTestType()?.testType()
                else -> null
            }
            // Falls back to -1 when there is no type or when the chosen test has no timestamp.
            val testTimestamp = testType?.let { type ->
                when (type) {
                    TestType.MT -> it.mt?.timestamp
                    TestType.PTT -> it.ptt?.timestamp
                }
            } ?: -1L
            return@map testType?.let { type ->
                TestResultIssuesData(
                    mtResultIssues,
                    pttResultIssues,
                    type,
                    testTimestamp
                )
            }
        }
    }

    /**
     * Returns null before latestTestResults has a value, and for BOTH or NONE. Only the error on
     * the first result of the chosen test is used.
     */
    internal fun getHeaderErrorFromTestType(context: Context, takenTest: TakenTest): String? {
        return latestTestResults.value?.let {
            val error = when (takenTest) {
                TakenTest.MT -> it.mt?.results?.first()?.error
                TakenTest.PTT -> it.ptt?.results?.first()?.error
                else -> null
            }
            getErrorMessageFromTestType(context, error)
        }
    }

    private fun getErrorMessageFromTestType(
        context: Context,
        error: MimiTestResultError?
    ): String? {
        log.d("Hearing Test Result Error: ${error?.code}")
        // The three MT codes share one localized string. Any other non-null code produces plain
        // text that is not taken from resources.
        return when (error?.code) {
            null -> null
            MimiTestResultError.MTResultError.VISUALIZATION_COMPUTATION.code -> {
                context.getString(R.string.ht_wrong_no_calculate)
            }
            MimiTestResultError.MTResultError.VISUALIZATION_MISSING_DATA.code -> {
                context.getString(R.string.ht_wrong_no_calculate)
            }
            MimiTestResultError.MTResultError.VALIDATION_MISSING_DATA.code -> {
                context.getString(R.string.ht_wrong_no_calculate)
            }
            else -> {
                "Unknown ${error?.code} error"
            }
        }
    }

    // Ear percentage from the PTT results of the given ear, 0 when unavailable
    private fun getEarPercentageFrom(type: MimiTestResults.EarType, result: MimiTestResults?): Int {
        val results = result?.ptt?.results ?: return 0
        val data =
            results.firstOrNull { it.earType() == type }
        return data?.hearingPercentage ?: 0
    }

    /**
     * Emits a Pair of left and right values, in that order, where each side is 0 if its PTT data
     * is missing.
     */
    internal val earPercentage =
        latestTestResults.map { result ->
            Pair(
                getEarPercentageFrom(MimiTestResults.EarType.LEFT, result),
                getEarPercentageFrom(MimiTestResults.EarType.RIGHT, result)
            )
        }
}

/**
 * Any MT issue, whatever its code, is shown as MISSING_DATA for MT. PTT issues are mapped through
 * issue(), and the set keeps several missing-data codes from adding PTT more than once.
 */
internal fun TestResultIssuesData.uiData(): Map<TestResultIssueUiData, Array<TestType>> {
    val issueToTestTypes = mutableMapOf<TestResultIssueUiData, MutableSet<TestType>>()

    fun TestResultIssueUiData.addIssue(test: TestType) =
        issueToTestTypes.getOrPut(this) { mutableSetOf() }.add(test)

    if (mtIssues.isNotEmpty()) {
        TestResultIssueUiData.MISSING_DATA.addIssue(TestType.MT)
    }

    pttIssues
        .map { it.issue() }
        .toSet()
        .forEach { uiData ->
            uiData.addIssue(TestType.PTT)
        }

    // Because compareBy puts false before true, the most recent test sorts first. For example,
    // MISSING_DATA raised by MT and PTT with PTT most recent gives [PTT, MT].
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

/**
 * The three missing-data codes all collapse into one display issue. The when has no else branch,
 * so a new PTTResultError constant must be assigned here.
 */
private fun PTTResultError.issue(): TestResultIssueUiData =
    when (this) {
        PTTResultError.UNCALIBRATED_HEADPHONES -> TestResultIssueUiData.UNCALIBRATED_HEADPHONES
        PTTResultError.LOUD_ENVIRONMENT -> TestResultIssueUiData.LOUD_ENVIRONMENT
        PTTResultError.VISUALIZATION_MISSING_FREQUENCY,
        PTTResultError.MISSING_AUDIOGRAM,
        PTTResultError.MISSING_CENTER_FREQUENCY -> TestResultIssueUiData.MISSING_DATA
    }

/**
 * The error, when present, is inserted at index 0, ahead of the warnings. Null warnings count as
 * an empty list.
 */
internal fun MimiTestResultData.issues(): List<MimiTestResultError> =
    (warnings.orEmpty().toMutableList()).apply { error?.let { add(0, it) } }.toList()
