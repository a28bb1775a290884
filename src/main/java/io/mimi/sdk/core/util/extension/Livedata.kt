/*
 * Lets a caller observe LiveData of Event wrappers, calling the lambda only when
 * contentIfNotHandled returns a non-null value.
 */
package io.mimi.sdk.core.util.extension

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import io.mimi.sdk.core.util.Event

fun <T> LiveData<Event<T>>.observeEventNotHandled(
    owner: LifecycleOwner,
    observer: (T) -> Unit
) {
    observe(owner, Observer { event ->
        event?.contentIfNotHandled?.let { observer(it) }
    })
}
