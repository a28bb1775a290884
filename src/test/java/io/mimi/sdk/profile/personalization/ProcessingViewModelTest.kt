/*
 * Drives ProcessingViewModel's setters against MimiCore.processingController and reads its
 * LiveData back after each idle(). The sequence is: the defaults, then a successful write, then a
 * write made while deviceConnected is false, then a write after reconnecting. The failed write
 * shows that the model falls back to the last good values.
 */
package io.mimi.sdk.profile.personalization

import org.robolectric.RobolectricTestRunner
import io.mimi.sdk.core.MimiCore
import io.mimi.sdk.profile.idle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(RobolectricTestRunner::class)
class ProcessingViewModelTest {

    @Test
    fun failedWriteRestoresLastValueAndDisablesUntilNextUpdate() {
        val vm = ProcessingViewModel()
        // These three are observed before the first idle(), so the values asserted below are the
        // ones delivered to observers.
        listOf(vm.processingEnabled, vm.processingIntensity, vm.processingAvailable).forEach { it.observeForever {} }
        idle()
        assertEquals(listOf(false, 50, true), listOf(vm.processingEnabled.value, vm.processingIntensity.value, vm.processingAvailable.value))
        vm.setProcessingEnabled(true)
        vm.setProcessingIntensity(29)
        idle()
        // 0.29 * 100 (28.999…) rounds to 29
        assertEquals(listOf(true, 29), listOf(vm.processingEnabled.value, vm.processingIntensity.value))

        // With the device disconnected, the write of 80 fails. processingError turns true,
        // processingEnabled turns false and the intensity stays at the last good 29, not 80.
        MimiCore.processingController.deviceConnected = false
        vm.setProcessingIntensity(80)
        idle()
        assertEquals(listOf(true, false, 29), listOf(vm.processingError.value, vm.processingEnabled.value, vm.processingIntensity.value))

        MimiCore.processingController.deviceConnected = true
        // The first successful write after reconnecting clears the error and enables processing
        // again.
        vm.setProcessingIntensity(60)
        idle()
        assertEquals(listOf(false, true, 60), listOf(vm.processingError.value, vm.processingEnabled.value, vm.processingIntensity.value))
    }
}
