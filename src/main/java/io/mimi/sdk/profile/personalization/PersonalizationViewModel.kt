package io.mimi.sdk.profile.personalization

import io.mimi.sdk.core.model.tests.HearingTest

private fun HearingTest.isMt(): Boolean {
    // True if any run's results have testType "mt". An empty run list gives false.
    return runs.firstOrNull { it.results["testType"] == "mt" } != null
}
