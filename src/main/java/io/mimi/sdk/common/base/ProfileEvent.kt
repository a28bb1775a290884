/*
 * Names the profile actions that BaseProfileFragment maps onto login, sign-up, test and device
 * flows.
 */
package io.mimi.sdk.common.base

internal enum class ProfileEvent {
    SIGNUP_FLOW,
    AUTH_FLOW,
    TEST_FLOW,
    TEST_FLOW_MT,
    TEST_FLOW_PTT,
    CONNECT_DEVICE_FLOW;
}
