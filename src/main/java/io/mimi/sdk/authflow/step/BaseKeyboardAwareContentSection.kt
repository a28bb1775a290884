package io.mimi.sdk.authflow.step

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.annotation.StringRes
import io.mimi.sdk.authflow.R
import io.mimi.sdk.authflow.util.Utils.hideErrorView
import io.mimi.sdk.authflow.util.Utils.showErrorView
import io.mimi.sdk.ux.flow.view.ContentSection
import io.mimi.sdk.ux.util.UiUtils

/**
 * A content section with text input: its back button and its error banner put the keyboard away,
 * so the banner and the screen behind are seen. The layout holds `backBtn` and the error banner.
 */
abstract class BaseKeyboardAwareContentSection(view: View) : ContentSection(view) {

    fun initializeViews(showBackButton: Boolean, close: () -> Any) {
        val backBtn = view.findViewById<View>(R.id.backBtn)
        backBtn.visibility = if (showBackButton) View.VISIBLE else View.GONE
        UiUtils.onTap(backBtn) {
            hideKeyboard()
            close()
        }
    }

    fun showErrorView(@StringRes stringId: Int) {
        hideKeyboard()
        view.showErrorView(stringId)
    }

    fun hideErrorView() = view.hideErrorView()

    private fun hideKeyboard() {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
