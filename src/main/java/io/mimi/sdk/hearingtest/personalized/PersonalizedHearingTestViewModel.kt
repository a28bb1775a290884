package io.mimi.sdk.hearingtest.personalized

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import io.mimi.sdk.common.base.BasePersonalizedProfileViewModel
import io.mimi.sdk.common.testType
import io.mimi.sdk.core.model.tests.MimiTestResultError
import io.mimi.sdk.core.model.tests.MimiTestResults
import io.mimi.sdk.core.model.tests.earType
import io.mimi.sdk.profile.R
import io.mimi.sdk.testflow.activity.TestType

class PersonalizedHearingTestViewModel : BasePersonalizedProfileViewModel() {

    enum class TakenTest {
        MT, PTT, BOTH, NONE
    }

    val latestGrade = Transformations.map(latestTestResults) { data ->
        HearingGrade.values().forEach { grade ->
            val score = data?.let {
                val pttTimestamp = it.ptt?.timestamp ?: 0L
                val mtTimestamp = it.mt?.timestamp ?: 0L
                // PTT wins only when strictly newer, so a tie or missing timestamps (both read as
                // 0) pick the MT grade.
                if (pttTimestamp > mtTimestamp) {
                    it.ptt?.hearingGrade
                } else {
                    it.mt?.hearingGrade
                }
            }
            // A null score or one matching no HearingGrade leaves the loop and yields null.
            if (score != null && grade.score == score) return@map grade
        }
        return@map null
    }

    val pttGrade = Transformations.map(latestTestResults) { data ->
        HearingGrade.values().forEach { grade ->
            if (data?.ptt?.hearingGrade == grade.score) return@map grade
        }
        return@map null
    }

    val mtGrade = Transformations.map(latestTestResults) { data ->
        HearingGrade.values().forEach { grade ->
            if (data?.mt?.hearingGrade == grade.score) return@map grade
        }
        return@map null
    }

    val userTestType = Transformations.map(latestTestResults) { result ->
        when {
            // BOTH must be tested first, since the single-test branches would also match when both
            // results exist.
            result?.ptt != null && result.mt != null -> TakenTest.BOTH
            result?.ptt != null -> TakenTest.PTT
            result?.mt != null -> TakenTest.MT
            else -> TakenTest.NONE
        }
    }

    val latestResultIssues = Transformations.map(latestTestResults) { result ->
        result?.let {
            // Issue codes that forCode does not recognise are dropped, and toSet merges the same
            // code reported by several ear results.
            val mtResultIssues = it.mt?.results
                ?.flatMap { testData -> issues(testData) }
                ?.mapNotNull { issue -> MimiTestResultError.MTResultError.forCode(issue.code) }
                ?.toSet() ?: setOf()
            val pttResultIssues = it.ptt?.results
                ?.flatMap { testData -> issues(testData) }
                ?.mapNotNull { issue -> MimiTestResultError.PTTResultError.forCode(issue.code) }
                ?.toSet() ?: setOf()
            val hasMTIssues = mtResultIssues.isNotEmpty()
            val hasPTTIssues = pttResultIssues.isNotEmpty()
            val testType = when {
                hasMTIssues && !hasPTTIssues -> TestType.MT
                hasPTTIssues && !hasMTIssues -> TestType.PTT
                // When both tests report issues, the most recently taken test type decides which
                // one is shown.
                hasMTIssues && hasPTTIssues -> testType(it.latestTakenTestType())
                else -> null
            }
            // -1 marks no timestamp; it is only kept when a test type was chosen.
            val testTimestamp = testType?.let { type ->
                when (type) {
                    TestType.MT -> it.mt?.timestamp
                    TestType.PTT -> it.ptt?.timestamp
                }
            } ?: -1L
            // Null when neither test has a recognised issue.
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

    internal fun getHeaderErrorFromTestType(context: Context, takenTest: TakenTest): String? {
        return latestTestResults.value?.let {
            // BOTH and NONE give no error, so no header message is produced.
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
        return when (error?.code) {
            null -> null
            // Three MT codes share one message; any other code, including every PTT code, gets the
            // generic unknown-error text.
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
        // Only the first result for the ear counts; a missing ear gives 0.
        val data =
            results.firstOrNull { earType(it) == type }
        return data?.hearingPercentage ?: 0
    }

    /**
     * First is the left ear, second the right.
     */
    internal val earPercentage =
        Transformations.map(latestTestResults) { result ->
            Pair(
                getEarPercentageFrom(MimiTestResults.EarType.LEFT, result),
                getEarPercentageFrom(MimiTestResults.EarType.RIGHT, result)
            )
        }
}
