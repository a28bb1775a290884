/*
 * Mutable holder for what a test flow gathers: at most one hearing test run per ear side, plus an
 * optional year of birth.
 */
package io.mimi.sdk.testflow.flowfactory

import io.mimi.hte.EarSideType
import io.mimi.sdk.core.model.tests.HearingTest

data class TestFlowResult(
    val hearingTestResults: MutableMap<EarSideType, HearingTest.TestRun> = mutableMapOf(),
    var yearOfBirth: Int? = null
)
