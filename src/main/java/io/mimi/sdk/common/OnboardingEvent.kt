/*
 * Onboarding actions carried by OnboardingEventViewModel's event bus.
 */
package io.mimi.sdk.common

enum class OnboardingEvent {
    ESTIMATE_QUICKLY,
    TEST_YOUR_EARS
}
