/*
 * Exposes a nullable Long timestamp delegated to PersistentField, which is given the Application
 * and the key named in the annotation.
 */
package io.mimi.sdk.common

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import io.mimi.sdk.core.util.PersistentField

class UiPreferencesViewModel(app: Application) : AndroidViewModel(app) {
    @PersistentField.Key("last_hidden_test_result_issues_timestamp")
    var lastHiddenTestResultIssuesTimestamp: Long? by PersistentField(getApplication<Application>())
}
