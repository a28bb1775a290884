// Stand-in for the maker's core SDK processing parameters.
package io.mimi.sdk.core.model.processing

sealed class ProcessingParameter {
    interface Readable
    interface Writable

    data class CanEnable(val value: Boolean) : ProcessingParameter(), Readable
    data class IsEnabled(val value: Boolean) : ProcessingParameter(), Readable, Writable

    /** Strength of the processing, 0.0 to 1.0. */
    data class Intensity(val value: Double) : ProcessingParameter(), Readable, Writable
}
