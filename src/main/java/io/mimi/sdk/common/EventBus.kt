/*
 * Broadcasts values to observers bound to a LifecycleOwner. observe wraps each observer in a
 * LifecycleBoundObserver, stores it in a map keyed by the raw observer, and registers it with the
 * owner's lifecycle. When the owner reaches DESTROYED, onStateChanged removes the wrapper from
 * both the lifecycle and the map. publish delivers only to entries whose owner is at least
 * STARTED. Nothing is buffered, so values published while no observer is active are lost.
 */
package io.mimi.sdk.common

import androidx.arch.core.internal.SafeIterableMap
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import io.mimi.sdk.core.util.Event

class EventBus<T> {
    private val lifecycleBoundObservers = SafeIterableMap<Observer<T>, LifecycleBoundObserver>()

    fun publish(t: T) {
        // SafeIterableMap tolerates removal during iteration, so an observer removed mid-publish
        // does not break the loop.
        for ((observer, boundObserver) in lifecycleBoundObservers) {
            if (!boundObserver.shouldBeActive()) {
                continue
            }

            observer.onChanged(t)
        }
    }

    fun observe(owner: LifecycleOwner, observer: Observer<T>) {
        if (owner.lifecycle.currentState === Lifecycle.State.DESTROYED) {
            return
        }

        LifecycleBoundObserver(owner, observer).let { lifecycleObserver ->
            val existing = lifecycleBoundObservers.putIfAbsent(observer, lifecycleObserver)
            // Re-adding the same observer with the same owner does nothing, while re-adding it
            // with a different owner throws.
            if (existing != null && !existing.isAttachedTo(owner)) {
                throw IllegalArgumentException("Cannot add the same observer with different lifecycles")
            }

            if (existing != null) {
                return
            }

            owner.lifecycle.addObserver(lifecycleObserver)
        }
    }

    fun observe(owner: LifecycleOwner, onChanged: (T) -> Unit): Observer<T> {
        return Observer<T> { onChanged(it) }.also { observer ->
            observe(owner, observer)
        }
    }

    fun removeObserver(wrapper: LifecycleBoundObserver) {
        wrapper.owner.lifecycle.removeObserver(wrapper)
        lifecycleBoundObservers.remove(wrapper.observer)
    }

    inner class LifecycleBoundObserver(
        val owner: LifecycleOwner,
        val observer: Observer<T>
    ) : LifecycleEventObserver {
        fun shouldBeActive(): Boolean {
            return owner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
        }

        fun isAttachedTo(owner: LifecycleOwner): Boolean {
            return this.owner === owner
        }

        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            if (owner.lifecycle.currentState === Lifecycle.State.DESTROYED) {
                removeObserver(this)
            }
        }
    }
}

fun <T> EventBus<Event<T>>.observeEventNotHandled(owner: LifecycleOwner, observer: (T) -> Unit) {
    observe(owner, Observer { event ->
        event?.contentIfNotHandled?.let(observer)
    })
}
