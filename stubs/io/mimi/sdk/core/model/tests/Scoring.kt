// Stand-in for the maker's cloud scoring: the rules that turn a test's runs into results.
package io.mimi.sdk.core.model.tests

import io.mimi.sdk.core.model.tests.MimiTestResultError.MTResultError
import io.mimi.sdk.core.model.tests.MimiTestResultError.PTTResultError
import kotlin.math.roundToInt

/** Frequencies (Hz) averaged into the hearing loss. */
internal val CENTER_FREQUENCIES = listOf(500, 1000, 2000, 4000)

/** Hearing loss in dB HL: mean threshold at 500, 1000, 2000, 4000 Hz, rounded; null if one is missing or not finite. */
internal fun hearingLossDb(thresholds: Map<Int, Double>): Int? =
    CENTER_FREQUENCIES.map { thresholds[it]?.takeIf { t -> t.isFinite() } ?: return null }.average().roundToInt()

/** Grade score, 1 best: loss < 20 dB -> 1, < 35 -> 2, < 50 -> 3, < 65 -> 4, else 5 (as HearingGrade reads it: 1 EXCELLENT .. 5 IMPAIRED). */
internal fun gradeScore(lossDb: Int): Int = when {
    lossDb < 20 -> 1
    lossDb < 35 -> 2
    lossDb < 50 -> 3
    lossDb < 65 -> 4
    else -> 5
}

/** Hearing percentage: 100 less 1.5 per dB of loss above 25 dB, kept within 0..100 and rounded (e.g. 45 dB -> 70). */
internal fun hearingPercentage(lossDb: Int): Int = (100 - 1.5 * (lossDb - 25)).coerceIn(0.0, 100.0).roundToInt()

/**
 * A PTT ear: audiogram from its finite thresholds; no finite threshold -> error MISSING_AUDIOGRAM; a missing centre
 * frequency -> error MISSING_CENTER_FREQUENCY (no loss, percentage, grade); a tested frequency without a finite
 * threshold -> warning VISUALIZATION_MISSING_FREQUENCY. The test's grade is the better (lower) ear grade.
 */
internal fun pttResult(runs: List<HearingTest.TestRun>, timestamp: Long): MimiTestResults.MimiPTTTestResult {
    val results = runs.map { run ->
        val audiogram = run.thresholds.filterValues { it.isFinite() }.toSortedMap()
            .map { (frequency, threshold) -> MimiTestResults.PTTDataPoint(frequency, threshold) }
        val loss = hearingLossDb(run.thresholds)
        val error = when {
            audiogram.isEmpty() -> PTTResultError.MISSING_AUDIOGRAM
            loss == null -> PTTResultError.MISSING_CENTER_FREQUENCY
            else -> null
        }
        val warnings = if (audiogram.size < run.thresholds.size) listOf(PTTResultError.VISUALIZATION_MISSING_FREQUENCY) else emptyList()
        MimiTestResults.MimiPTTTestResultData(run.ear, loss?.let(::gradeScore), error, warnings, audiogram, loss, loss?.let(::hearingPercentage))
    }
    return MimiTestResults.MimiPTTTestResult(timestamp, results.mapNotNull { it.hearingGrade }.minOrNull(), results)
}

/**
 * An MT ear: its levels give a loss and grade the same way as PTT; no threshold -> error VALIDATION_MISSING_DATA,
 * a missing centre frequency -> error VISUALIZATION_MISSING_DATA. The test's grade is the better ear grade.
 */
internal fun mtResult(runs: List<HearingTest.TestRun>, timestamp: Long): MimiTestResults.MimiMTTestResult {
    val results = runs.map { run ->
        val loss = hearingLossDb(run.thresholds)
        val error = when {
            run.thresholds.isEmpty() -> MTResultError.VALIDATION_MISSING_DATA
            loss == null -> MTResultError.VISUALIZATION_MISSING_DATA
            else -> null
        }
        MimiTestResults.MimiTestResultData(run.ear, loss?.let(::gradeScore), error, emptyList())
    }
    return MimiTestResults.MimiMTTestResult(timestamp, results.mapNotNull { it.hearingGrade }.minOrNull(), results)
}
