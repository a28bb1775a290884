package io.mimi.sdk.profile.personalization

import io.mimi.sdk.core.model.MimiUser

/**
 * Logout is shown only for non-anonymous users whose verified flag is exactly true. A null
 * verified counts as not verified.
 */
private fun MimiUser.showLogout(): Boolean = !anonymous && verified == true
