/*
 * Carries a result id with its list of per-ear, per-frequency hearing measurements, each with
 * scores and a threshold.
 */
package io.mimi.sdk.core.model.tests

@Deprecated(
    message = "Insights object deprecated as it offered only support for MT tests. " +
            "MimiTestResults class will be the new object that will encapsulate any kind of Mimi Hearing Test Result," +
            " whether it is an MT or PTT test",
    replaceWith = ReplaceWith("MimiTestResults")
)
data class Insights(
    val id: String,
    val insights: List<Insight>
) {
    /**
     * One measurement; ear and testType are plain strings, and this class enforces no set of
     * allowed values for them.
     */
    data class Insight(
        val id: String,
        val testType: String,
        val timestamp: Long,
        val ear: String,
        val frequency: Int,
        val hearingIdScore: Double,
        val hearingIdMimifiedScore: Double,
        val mtThreshold: Int,
        val insightsCategory: Int
    )
}
