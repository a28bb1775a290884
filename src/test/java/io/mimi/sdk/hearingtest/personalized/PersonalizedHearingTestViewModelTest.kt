/*
 * Checks the LiveData that PersonalizedHearingTestViewModel derives from the user's results in
 * MimiCore: latest grade, taken test types, result issues, ear percentages and header error text.
 * It also checks how TestResultIssuesData.uiData groups issues. Each model is built only after
 * userWith has submitted its tests in argument order, so the later triple is the newer test.
 * Values are read through now(), which keeps the LiveData observed while the looper settles.
 */
package io.mimi.sdk.hearingtest.personalized

import androidx.lifecycle.LiveData
import androidx.test.core.app.ApplicationProvider
import io.mimi.sdk.core.model.config.TestParadigm
import io.mimi.sdk.core.model.tests.MimiTestResultError.MTResultError
import io.mimi.sdk.core.model.tests.MimiTestResultError.PTTResultError
import io.mimi.sdk.hearingtest.loss
import io.mimi.sdk.hearingtest.mt
import io.mimi.sdk.hearingtest.ptt
import io.mimi.sdk.hearingtest.settle
import io.mimi.sdk.hearingtest.userWith
import io.mimi.sdk.testflow.activity.TestType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PersonalizedHearingTestViewModelTest {

    /**
     * Transformed or builder LiveData computes its value only while it has an active observer, so
     * an empty one is attached before settling and reading.
     */
    private fun <T> LiveData<T>.now(): T? { observeForever {}; settle(); return value }

    /**
     * userWith runs first; its result is ignored, and the model is created only once the tests are
     * stored.
     */
    private fun model(vararg tests: Triple<TestParadigm, Map<Int, Double>, Map<Int, Double>>) =
        userWith(*tests).let { PersonalizedHearingTestViewModel() }

    @Test
    fun latestGradeIsTheNewerTestsGrade() {
        // The newer test decides the grade. MT at 25 dB alone gives GOOD, a later PTT at 70/80 dB
        // gives IMPAIRED, a later MT at 10 dB gives EXCELLENT, and with no tests the grade is
        // null.
        assertEquals(HearingGrade.GOOD, model(mt(25.0)).latestGrade.now())
        assertEquals(HearingGrade.IMPAIRED, model(mt(25.0), ptt(loss(70.0), loss(80.0))).latestGrade.now())
        assertEquals(HearingGrade.EXCELLENT, model(ptt(loss(70.0), loss(80.0)), mt(10.0)).latestGrade.now())
        assertNull(model().latestGrade.now())
    }

    @Test
    fun userTestTypeFollowsTheResultsThere() {
        assertEquals(PersonalizedHearingTestViewModel.TakenTest.NONE, model().userTestType.now())
        assertEquals(PersonalizedHearingTestViewModel.TakenTest.MT, model(mt(25.0)).userTestType.now())
        assertEquals(PersonalizedHearingTestViewModel.TakenTest.PTT, model(ptt(loss(25.0), loss(25.0))).userTestType.now())
        assertEquals(PersonalizedHearingTestViewModel.TakenTest.BOTH, model(ptt(loss(25.0), loss(25.0)), mt(25.0)).userTestType.now())
    }

    @Test
    fun latestResultIssuesNameTheTestWithIssuesAndTheNewerOfTwo() {
        // badMt has only 500 Hz on the left ear, and badPtt has NaN at 250 Hz; each yields one
        // visualization error.
        val badMt = Triple(TestParadigm.MT, mapOf(500 to 30.0), loss(30.0, TestParadigm.MT))
        val badPtt = ptt(loss(30.0) + (250 to Double.NaN), loss(30.0))
        // With no faulty result there are no issues at all, not an empty issues object.
        assertNull(model(mt(25.0), ptt(loss(25.0), loss(25.0))).latestResultIssues.now())
        // Only the MT result is faulty, so MT is named even though the PTT test is newer.
        model(badMt, ptt(loss(25.0), loss(25.0))).latestResultIssues.now()!!.run {
            assertEquals(setOf(MTResultError.VISUALIZATION_MISSING_DATA) to TestType.MT, mtIssues to mostRecentTestWithIssues)
        }
        // When both results are faulty, the newer one is named: PTT here, and MT once the order is
        // reversed below.
        model(badMt, badPtt).latestResultIssues.now()!!.run {
            assertEquals(setOf(PTTResultError.VISUALIZATION_MISSING_FREQUENCY) to TestType.PTT, pttIssues to mostRecentTestWithIssues)
        }
        assertEquals(TestType.MT, model(badPtt, badMt).latestResultIssues.now()!!.mostRecentTestWithIssues)
    }

    @Test
    fun earPercentageIsLeftThenRightAndZeroWithoutPtt() {
        // The pair is left then right: 45 dB maps to 70 and 10 dB to 100.
        assertEquals(70 to 100, model(ptt(loss(45.0), loss(10.0))).earPercentage.now())
        assertEquals(0 to 0, model(mt(45.0)).earPercentage.now())
        // A left ear measured only at 250 Hz gives 0, while the right ear at 55 dB still gives 55.
        assertEquals(0 to 55, model(ptt(mapOf(250 to 20.0), loss(55.0))).earPercentage.now())
    }

    @Test
    fun headerErrorNamesMtComputationErrorsAndNoOthers() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // Observing latestTestResults first loads the results before the header error is asked
        // for.
        val mtModel = model(Triple(TestParadigm.MT, emptyMap(), loss(30.0, TestParadigm.MT))).apply { latestTestResults.now() }
        assertEquals("Something went wrong: your result could not be calculated.",
            mtModel.getHeaderErrorFromTestType(context, PersonalizedHearingTestViewModel.TakenTest.MT))
        val pttModel = model(ptt(emptyMap(), loss(30.0))).apply { latestTestResults.now() }
        // A PTT with no audiogram produces an "Unknown" message built from its error key, and
        // asking for BOTH returns null.
        assertEquals("Unknown ptt_missing_audiogram error", pttModel.getHeaderErrorFromTestType(context, PersonalizedHearingTestViewModel.TakenTest.PTT))
        assertNull(pttModel.getHeaderErrorFromTestType(context, PersonalizedHearingTestViewModel.TakenTest.BOTH))
    }

    @Test
    fun uiDataGroupsIssuesAndPutsTheNewestTestFirst() {
        // Both MT errors and PTT's missing audiogram and missing centre frequency all fall under
        // MISSING_DATA, while LOUD_ENVIRONMENT comes from PTT alone.
        val data = TestResultIssuesData(setOf(MTResultError.VALIDATION_MISSING_DATA, MTResultError.VISUALIZATION_COMPUTATION),
            setOf(PTTResultError.MISSING_AUDIOGRAM, PTTResultError.MISSING_CENTER_FREQUENCY, PTTResultError.LOUD_ENVIRONMENT), TestType.PTT, 1L)
        val ui = data.uiData().mapValues { it.value.toList() }
        // Test types are listed newest first, so PTT comes before MT here; the next line flips the
        // order by making MT the newest.
        assertEquals(mapOf(TestResultIssueUiData.MISSING_DATA to listOf(TestType.PTT, TestType.MT),
            TestResultIssueUiData.LOUD_ENVIRONMENT to listOf(TestType.PTT)), ui)
        assertEquals(listOf(TestType.MT, TestType.PTT), data.copy(mostRecentTestWithIssues = TestType.MT).uiData()[TestResultIssueUiData.MISSING_DATA]!!.toList())
        // With no issues on either test, the grouping is an empty map.
        assertEquals(emptyMap<Any, Any>(), data.copy(mtIssues = emptySet(), pttIssues = emptySet()).uiData())
    }
}
