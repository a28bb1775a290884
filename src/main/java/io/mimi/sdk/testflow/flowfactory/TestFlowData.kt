package io.mimi.sdk.testflow.flowfactory

import io.mimi.sdk.core.MimiCore
import io.mimi.sdk.testflow.activity.TestType

/**
 * Shared by the steps of one test flow: the runs per ear and, once submitted, the result.
 */
class TestFlowData(val testType: TestType) {
    val result = TestFlowResult(yearOfBirth = MimiCore.userController.mimiUser?.yearOfBirth)
    var embeddedResult: Any? = null
}
