// Stand-in for the maker's core SDK hearing-test model.
package io.mimi.sdk.core.model.tests

import io.mimi.sdk.core.model.config.TestParadigm

/** A submitted test: its runs (one per ear) and when it was taken (ms since the epoch). */
class HearingTest(val id: String?, val runs: List<TestRun>, private val takenAt: Long?) {
    fun timestamp(): Long? = takenAt

    /** One ear's run as the engine gives it: hearing threshold in dB HL per frequency in Hz. */
    data class TestRun(val ear: MimiTestResults.EarType, val paradigm: TestParadigm, val thresholds: Map<Int, Double>) {
        /** The run's raw fields: "testType" ("mt" / "ptt"). */
        val results: Map<String, Any>
            get() = mapOf("testType" to paradigm.name.lowercase())
    }
}
