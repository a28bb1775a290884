// Stand-in for the maker's core SDK test-result models (results, errors, submission responses).
package io.mimi.sdk.core.model.tests

import io.mimi.sdk.core.model.config.TestParadigm

/** The newest MT and the newest PTT result of a user. */
data class MimiTestResults(val mt: MimiMTTestResult?, val ptt: MimiPTTTestResult?) {

    /** PTT when its result is strictly newer than the MT one (a missing result counts as 0), else MT. */
    fun latestTakenTestType(): TestParadigm =
        if ((ptt?.timestamp ?: 0L) > (mt?.timestamp ?: 0L)) TestParadigm.PTT else TestParadigm.MT

    enum class EarType { LEFT, RIGHT, BOTH }

    data class PTTDataPoint(val frequency: Int, val threshold: Double)
    data class MTDataPoint(val frequency: Int, val level: Double)

    /** One ear's result: its grade score (1 best .. 5, null when it can't be computed), error and warnings. */
    open class MimiTestResultData(
        val ear: EarType,
        val hearingGrade: Int?,
        val error: MimiTestResultError?,
        val warnings: List<MimiTestResultError>?
    )

    /** A PTT ear result: audiogram (ascending frequency), hearing loss in dB HL and hearing percentage. */
    class MimiPTTTestResultData(
        ear: EarType,
        hearingGrade: Int?,
        error: MimiTestResultError?,
        warnings: List<MimiTestResultError>?,
        val audiogram: List<PTTDataPoint>,
        val dbHearingLoss: Int?,
        val hearingPercentage: Int?
    ) : MimiTestResultData(ear, hearingGrade, error, warnings)

    /** [hearingGrade] is the test's grade score: that of the better ear. */
    data class MimiMTTestResult(val timestamp: Long, val hearingGrade: Int?, val results: List<MimiTestResultData>)
    data class MimiPTTTestResult(val timestamp: Long, val hearingGrade: Int?, val results: List<MimiPTTTestResultData>)
}

fun MimiTestResults.MimiTestResultData.earType(): MimiTestResults.EarType = ear

sealed interface MimiTestResultError {
    val code: String

    enum class MTResultError(override val code: String) : MimiTestResultError {
        VISUALIZATION_COMPUTATION("mt_visualization_computation"),
        VISUALIZATION_MISSING_DATA("mt_visualization_missing_data"),
        VALIDATION_MISSING_DATA("mt_validation_missing_data");

        companion object {
            fun forCode(code: String): MTResultError? = values().find { it.code == code }
        }
    }

    enum class PTTResultError(override val code: String) : MimiTestResultError {
        UNCALIBRATED_HEADPHONES("ptt_uncalibrated_headphones"),
        LOUD_ENVIRONMENT("ptt_loud_environment"),
        VISUALIZATION_MISSING_FREQUENCY("ptt_visualization_missing_frequency"),
        MISSING_AUDIOGRAM("ptt_missing_audiogram"),
        MISSING_CENTER_FREQUENCY("ptt_missing_center_frequency");

        companion object {
            fun forCode(code: String): PTTResultError? = values().find { it.code == code }
        }
    }
}

/** What submitting an MT test returns. */
data class MimiMtTestResultResponse(val mt: MimiTestResults.MimiMTTestResult)

/** What submitting a PTT test returns. */
data class MimiPttTestResultResponse(val ptt: MimiTestResults.MimiPTTTestResult)
