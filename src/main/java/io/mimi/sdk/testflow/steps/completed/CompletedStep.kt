package io.mimi.sdk.testflow.steps.completed

import io.mimi.sdk.testflow.steps.BaseSimpleStep
import io.mimi.sdk.testflow.steps.BaseSimpleStepData

/**
 * A screen shown when a part of the test is done.
 */
abstract class CompletedStep(data: BaseSimpleStepData) : BaseSimpleStep(data)
