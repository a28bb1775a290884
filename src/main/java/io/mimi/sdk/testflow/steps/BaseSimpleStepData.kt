package io.mimi.sdk.testflow.steps

import io.mimi.sdk.ux.flow.SimpleStepData

/**
 * The UX library's step data plus the intro text shown under the header.
 */
class BaseSimpleStepData(val baseStepData: SimpleStepData, val introText: String? = null)
