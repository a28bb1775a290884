/*
 * States a load can be in, plus NONE.
 */
package io.mimi.sdk.common

enum class LoadState {
    LOADING,
    LOADED,
    FAILED,
    NONE
}
