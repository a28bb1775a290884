/*
 * Records privacy-policy acceptance by storing true under the shared key in the private preference
 * file that HasAcceptedPrivacyPolicyUseCase reads.
 */
package io.mimi.ht.privacypolicy

import android.content.Context
import android.content.SharedPreferences

import androidx.core.content.edit

class AcceptPrivacyPolicyUseCase(
    private val sharedPreferences: SharedPreferences
) {
    constructor(context: Context) : this(
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
    )

    operator fun invoke() {
        // The androidx edit extension applies the change asynchronously by default.
        sharedPreferences.edit {
            putBoolean(SHARED_PREFS_PRIVACY_POLICY_ACCEPTED, true)
        }
    }
}
