package io.mimi.sdk.testflow.steps

import io.mimi.sdk.core.MimiCore
import io.mimi.sdk.core.model.processing.ProcessingParameter
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Sound personalization is off while this step shows (it would colour what the user hears) and is
 * set back as it was when the step goes away.
 */
abstract class StopMimificationStep(data: BaseSimpleStepData) : BaseSimpleStep(data) {
    private val scope = MainScope()
    private var wasEnabled = false
    private var stopJob: Job? = null

    override fun onResume() {
        super.onResume()
        stopJob = scope.launch {
            try {
                wasEnabled = MimiCore.processingController.getParameter(ProcessingParameter.IsEnabled::class).value
                if (wasEnabled) MimiCore.processingController.setParameter(ProcessingParameter.IsEnabled(false))
            } catch (e: Exception) {
                wasEnabled = false
            }
        }
    }

    override fun onPause() {
        super.onPause()
        val job = stopJob
        scope.launch {
            job?.join()
            try {
                if (wasEnabled) MimiCore.processingController.setParameter(ProcessingParameter.IsEnabled(true))
            } catch (e: Exception) {
                // the core tells its listeners of the failure
            }
            wasEnabled = false
        }
    }
}
