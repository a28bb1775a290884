package io.mimi.sdk.authflow.util

import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import io.mimi.sdk.authflow.R

/** The error banner of a screen: a `errorView` card with its `errorTv` text (layout view_error_banner). */
object Utils {

    fun View.showErrorView(@StringRes stringId: Int) {
        findViewById<TextView>(R.id.errorTv).setText(stringId)
        findViewById<View>(R.id.errorView).visibility = View.VISIBLE
    }

    fun View.hideErrorView() {
        findViewById<View>(R.id.errorView).visibility = View.GONE
    }

    @JvmName("showErrorViewIn")
    fun showErrorView(view: View, @StringRes stringId: Int) = view.showErrorView(stringId)

    @JvmName("hideErrorViewIn")
    fun hideErrorView(view: View) = view.hideErrorView()
}
