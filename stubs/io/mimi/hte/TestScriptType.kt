// Stands in for the maker's hearing-test engine (io.mimi.hte): the scripts it runs.
package io.mimi.hte

/**
 * frequencies: the tones (Hz) a test script measures, in order; masked: the tone is played in noise (MT).
 * TONE_NOISE_ADJUST measures nothing: it plays a tone and/or noise as its interaction mode says (0 none, 1 tone, 2 noise, 3 both).
 */
enum class TestScriptType(val frequencies: List<Int>, val masked: Boolean) {
    TONE_NOISE_ADJUST(emptyList(), false),
    MT_PRACTICE(listOf(1000), true),
    MT_TEST(listOf(500, 1000, 2000, 4000), true),
    PTT_TEST(listOf(250, 500, 1000, 2000, 4000, 8000), false);

    companion object {
        fun of(testType: TestType) = when (testType) {
            TestType.MT_PRACTICE -> MT_PRACTICE
            TestType.PTT_TEST -> PTT_TEST
            else -> MT_TEST
        }
    }
}
