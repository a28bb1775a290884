/*
 * Converts between TestType and TestParadigm and maps a TestType to a ProfileEvent. Paradigms
 * other than MT and PTT give null, and a null TestType gives the generic TEST_FLOW event.
 */
package io.mimi.sdk.common

import io.mimi.sdk.common.base.ProfileEvent
import io.mimi.sdk.core.model.config.TestParadigm
import io.mimi.sdk.testflow.activity.TestType

fun TestType.testParadigm() = when (this) {
    TestType.MT -> TestParadigm.MT
    TestType.PTT -> TestParadigm.PTT
}

fun TestParadigm.testType() = when (this) {
    TestParadigm.MT -> TestType.MT
    TestParadigm.PTT -> TestType.PTT
    else -> null
}

internal fun TestType?.profileEvent() = when (this) {
    TestType.MT -> ProfileEvent.TEST_FLOW_MT
    TestType.PTT -> ProfileEvent.TEST_FLOW_PTT
    else -> ProfileEvent.TEST_FLOW
}
