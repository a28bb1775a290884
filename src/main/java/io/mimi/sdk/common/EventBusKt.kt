package io.mimi.sdk.common

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import io.mimi.sdk.core.util.Event

/**
 * A null event, or one whose contentIfNotHandled is null, is skipped.
 */
fun <T> EventBus<Event<T>>.observeEventNotHandled(owner: LifecycleOwner, observer: (T) -> Unit) {
    observe(owner, Observer { event ->
        event?.contentIfNotHandled?.let(observer)
    })
}
