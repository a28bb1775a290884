package io.mimi.sdk.common.base

import io.mimi.sdk.core.model.tests.HearingTest

/**
 * True when any run's results have testType "mt". False when there are no runs.
 */
private fun HearingTest.isMt() = runs.find { it.results["testType"] == "mt" } != null
