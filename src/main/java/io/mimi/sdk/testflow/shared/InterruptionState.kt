/*
 * Interruption kinds a running test may be in, with NONE as the value for no interruption.
 */
package io.mimi.sdk.testflow.shared

enum class InterruptionState {
    NONE,
    VOLUME,
    CONNECTIVITY,
    NOISE
}
