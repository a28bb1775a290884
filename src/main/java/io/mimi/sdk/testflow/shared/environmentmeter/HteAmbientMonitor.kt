package io.mimi.sdk.testflow.shared.environmentmeter

import io.mimi.hte.AmbientLoudnessRating
import io.mimi.hte.HTE
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Polls the engine's ambient loudness (a microphone reading, off the main thread) and hands each
 * rating to the caller on the scope's thread until [stop].
 */
class HteAmbientMonitor(private val intervalMs: Long = 1000L) {
    private var job: Job? = null

    fun start(scope: CoroutineScope, onRating: (AmbientLoudnessRating) -> Unit) {
        stop()
        job = scope.launch {
            while (isActive) {
                onRating(withContext(Dispatchers.IO) { HTE.ambientLoudness() })
                delay(intervalMs)
            }
        }
    }

    fun stop() {
        job?.cancel()
        job = null
    }
}
