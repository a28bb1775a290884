// Stand-in for the maker's core SDK one-shot event wrapper.
package io.mimi.sdk.core.util

open class Event<out T>(private val content: T) {
    private var hasBeenHandled = false

    /** The content the first time it is read, null afterwards. */
    val contentIfNotHandled: T?
        get() = if (hasBeenHandled) null else content.also { hasBeenHandled = true }
}
