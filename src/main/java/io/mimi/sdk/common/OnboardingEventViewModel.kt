/*
 * Holds one OnboardingEvent bus for the ViewModel's lifetime and exposes it as events.
 */
package io.mimi.sdk.common

import androidx.lifecycle.ViewModel

class OnboardingEventViewModel : ViewModel() {
    private val eventBus = EventBus<OnboardingEvent>()
    val events: EventBus<OnboardingEvent>
        get() = eventBus
}
