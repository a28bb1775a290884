/*
 * Reads the flag that AcceptPrivacyPolicyUseCase writes, from the same file and key, and returns
 * false until that write has happened.
 */
package io.mimi.ht.privacypolicy

import android.content.Context
import android.content.SharedPreferences

class HasAcceptedPrivacyPolicyUseCase(
    private val sharedPreferences: SharedPreferences
) {
    constructor(context: Context) : this(
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
    )

    operator fun invoke() = sharedPreferences
        .getBoolean(SHARED_PREFS_PRIVACY_POLICY_ACCEPTED, false)
}
