/*
 * Preference file name and key shared by the accept and check use cases.
 */
package io.mimi.ht.privacypolicy

const val SHARED_PREFERENCES_NAME = "io.mimi.ht.shared_preferences"
const val SHARED_PREFS_PRIVACY_POLICY_ACCEPTED = "io.mimi.ht.shared_prefs_privacy_policy_accepted"
