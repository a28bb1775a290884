// Stand-in for the maker's core SDK processing controller: holds the sound-processing parameters as a paired device would.
package io.mimi.sdk.core.controller.processing

import io.mimi.sdk.core.MimiCoreException
import io.mimi.sdk.core.model.processing.ProcessingParameter
import io.mimi.sdk.core.onMain
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.reflect.KClass

interface ProcessingControllerListener {
    fun <T : ProcessingParameter.Readable> didUpdate(newValue: T)
    fun <T> didFailToSet(value: T, exception: Exception) where T : ProcessingParameter, T : ProcessingParameter.Writable
    fun <T> didFailToGet(parameter: KClass<T>, exception: Exception) where T : ProcessingParameter, T : ProcessingParameter.Readable
    fun didInvalidate(exception: Exception)
}

/**
 * CanEnable reads whether a device is connected; IsEnabled (default false) and Intensity (default 0.5) are read
 * and written on that device. With [deviceConnected] false, those reads and writes fail: listeners are told
 * (didFailToGet / didFailToSet) and MimiCoreException.Generic is thrown. A write tells listeners didUpdate.
 */
class ProcessingController internal constructor() {
    var deviceConnected = true

    internal val listeners = CopyOnWriteArraySet<ProcessingControllerListener>()
    private val values = mutableMapOf<KClass<*>, ProcessingParameter>()

    init {
        resetValues()
    }

    fun addListener(listener: ProcessingControllerListener) { listeners += listener }
    fun removeListener(listener: ProcessingControllerListener) { listeners -= listener }

    @Suppress("UNCHECKED_CAST")
    suspend fun <T> getParameter(parameter: KClass<T>): T where T : ProcessingParameter, T : ProcessingParameter.Readable {
        if (parameter == ProcessingParameter.CanEnable::class) return ProcessingParameter.CanEnable(deviceConnected) as T
        if (!deviceConnected) {
            val error = MimiCoreException.Generic("No device connected")
            onMain { listeners.forEach { it.didFailToGet(parameter, error) } }
            throw error
        }
        return synchronized(values) { values[parameter] as T }
    }

    suspend fun <T> setParameter(value: T) where T : ProcessingParameter, T : ProcessingParameter.Writable {
        if (!deviceConnected) {
            val error = MimiCoreException.Generic("No device connected")
            onMain { listeners.forEach { it.didFailToSet(value, error) } }
            throw error
        }
        synchronized(values) { values[value::class] = value }
        onMain { listeners.forEach { it.didUpdate(value as ProcessingParameter.Readable) } }
    }

    /** Back to the defaults (processing off, intensity 0.5); listeners are told the new values. */
    fun resetParams() {
        val reset = resetValues()
        onMain { reset.forEach { value -> listeners.forEach { it.didUpdate(value as ProcessingParameter.Readable) } } }
    }

    private fun resetValues() = synchronized(values) {
        listOf(ProcessingParameter.IsEnabled(false), ProcessingParameter.Intensity(0.5)).onEach { values[it::class] = it }
    }
}
