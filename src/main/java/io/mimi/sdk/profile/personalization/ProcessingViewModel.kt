/*
 * Exposes the processing controller's availability, on/off state, intensity and error flag as
 * LiveData for the UI, and passes the UI's changes back to the controller. Each parameter is read
 * once, when first observed, through a liveData builder. After that, the controller listener added
 * in init pushes new values into the same LiveData objects. When a write fails, the error flag is
 * set and the last value the controller reported is shown again, so the UI never keeps an
 * unconfirmed value after a failure.
 */
package io.mimi.sdk.profile.personalization

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import io.mimi.sdk.common.liveDataWithValue
import io.mimi.sdk.core.MimiCore
import io.mimi.sdk.core.controller.processing.ProcessingControllerListener
import io.mimi.sdk.core.model.processing.ProcessingParameter
import io.mimi.sdk.core.util.Log
import kotlinx.coroutines.launch
import kotlin.math.roundToInt
import kotlin.reflect.KClass

class ProcessingViewModel : ViewModel() {

    private val log by Log

    internal companion object {
        internal val store = ViewModelStore()

        // Shared store so the view model outlives the screens that use it
        internal val owner = object : ViewModelStoreOwner { override val viewModelStore = store }
    }

    /**
     * Last value the controller reported through didUpdate, keyed by parameter class; it is only
     * read to roll the UI back after didFailToSet.
     */
    private val displayedValues = mutableMapOf<KClass<out ProcessingParameter.Readable>, ProcessingParameter.Readable>()

    private val processingControllerListener = object : ProcessingControllerListener {
        override fun <T : ProcessingParameter.Readable> didUpdate(newValue: T) {
            log.d("didUpdate($newValue")
            // A successful update clears an earlier error, which also lets processingEnabled
            // report true again.
            setErrorState(false)
            displayedValues[newValue::class] = newValue

            updateLiveData(newValue)
        }

        override fun <T> didFailToSet(value: T, exception: Exception) where T : ProcessingParameter, T : ProcessingParameter.Writable {
            log.w("didFailToSet($value, $exception)", exception)
            setErrorState()

            // Restore the last value that was actually applied
            if (value is ProcessingParameter.Readable) {
                // If no value of that class was ever reported, nothing is restored and the UI
                // keeps what it showed.
                displayedValues[value::class]?.let { updateLiveData(it) }
            }
        }

        override fun <T> didFailToGet(parameter: KClass<T>, exception: Exception) where T : ProcessingParameter, T : ProcessingParameter.Readable {
            log.w("didFailToGet($parameter, $exception)", exception)
            setErrorState()
        }

        override fun didInvalidate(exception: Exception) {
            log.w("didInvalidate($exception)", exception)
            setErrorState()
        }
    }

    /**
     * The builder block runs when the LiveData is first observed and emits at most once; if the
     * read fails, the LiveData stays empty, so the values mapped from it emit nothing.
     * updateLiveData casts these to MutableLiveData, which works because the builder returns a
     * MediatorLiveData subclass.
     */
    private val canEnableParam by lazy {
        liveData<ProcessingParameter.CanEnable> {
            try {
                emit(MimiCore.processingController.getParameter(ProcessingParameter.CanEnable::class))
            } catch (e: Exception) {
                log.w("Failed to get ${ProcessingParameter.CanEnable::class}", e)
            }
        }
    }
    private val isEnabledParam by lazy {
        liveData<ProcessingParameter.IsEnabled> {
            try {
                emit(MimiCore.processingController.getParameter(ProcessingParameter.IsEnabled::class))
            } catch (e: Exception) {
                log.w("Failed to get ${ProcessingParameter.IsEnabled::class}", e)
            }
        }
    }
    private val intensityParam by lazy {
        liveData<ProcessingParameter.Intensity> {
            try {
                emit(MimiCore.processingController.getParameter(ProcessingParameter.Intensity::class))
            } catch (e: Exception) {
                log.w("Failed to get ${ProcessingParameter.Intensity::class}", e)
            }
        }
    }

    val processingError: LiveData<Boolean> by lazy {
        // setErrorState casts this to MutableLiveData, so the helper must keep returning a mutable
        // instance.
        liveDataWithValue(false)
    }

    val processingAvailable by lazy {
        canEnableParam.map { it.value }
    }

    // Reported as enabled only while no processing error is pending
    val processingEnabled: LiveData<Boolean> by lazy {
        // Emits only once both sources hold a value. For example, enabled true with no error maps
        // to true; a later error maps to false even while the parameter still says enabled.
        val result = MediatorLiveData<Pair<Boolean, Boolean>>()

        result.addSource(isEnabledParam) { enabled ->
            processingError.value?.let { error -> result.value = enabled.value to error }
        }

        result.addSource(processingError) { error ->
            isEnabledParam.value?.let { enabled -> result.value = enabled.value to error }
        }

        result.map { it.first && !it.second }
    }

    val processingIntensity by lazy {
        // Rounds to the nearest percent, so 0.29 * 100 (28.999…) gives 29.
        intensityParam.map { (it.value * 100).roundToInt() }
    }

    private fun setErrorState(err: Boolean = true) {
        (processingError as MutableLiveData<Boolean>).value = err
    }

    override fun onCleared() {
        super.onCleared()
        // Removes the listener added in init, so a cleared view model no longer receives
        // controller callbacks.
        MimiCore.processingController.removeListener(processingControllerListener)
    }

    init {
        // The listener sets LiveData values directly, and setting a LiveData value is only allowed
        // on the main thread.
        MimiCore.processingController.addListener(processingControllerListener)
    }

    private fun updateLiveData(value: ProcessingParameter.Readable) {
        // There is no else branch, so other Readable types are cached in displayedValues but never
        // shown.
        when (value) {
            is ProcessingParameter.CanEnable -> (canEnableParam as MutableLiveData<ProcessingParameter.CanEnable>).value = value
            is ProcessingParameter.IsEnabled -> (isEnabledParam as MutableLiveData<ProcessingParameter.IsEnabled>).value = value
            is ProcessingParameter.Intensity -> (intensityParam as MutableLiveData<ProcessingParameter.Intensity>).value = value
        }
    }

    fun setProcessingEnabled(enabled: Boolean) {
        setParamVal(ProcessingParameter.IsEnabled(enabled))
    }

    fun setProcessingIntensity(intensity: Int) {
        // Converts the UI's percent to a fraction, so 45 becomes 0.45; this is the reverse of
        // processingIntensity.
        setParamVal(ProcessingParameter.Intensity(intensity * 0.01))
    }

    private fun <T> setParamVal(paramVal: T) where T : ProcessingParameter, T : ProcessingParameter.Writable =
        viewModelScope.launch {
            try {
                MimiCore.processingController.setParameter(
                    paramVal
                )
            } catch (e: Exception) {
                log.d("Failed to set $paramVal", e)
            }
        }

}
