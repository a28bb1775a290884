/*
 * Wraps each launched ProfileEvent in an Event on a lifecycle-aware bus. Observers get the payload
 * through observeEventNotHandled, which skips events whose contentIfNotHandled is null.
 */
package io.mimi.sdk.common

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel

import io.mimi.sdk.common.base.ProfileEvent
import io.mimi.sdk.core.util.Event

class ProfileEventViewModel : ViewModel() {
    private val events = EventBus<Event<ProfileEvent>>()

    internal fun launch(event: ProfileEvent) {
        events.publish(Event(event))
    }

    internal fun observeEvents(owner: LifecycleOwner, observer: (ProfileEvent) -> Unit) {
        events.observeEventNotHandled(owner, observer)
    }
}
