/*
 * Content section for the submit step. It inflates the submit layout and switches between a
 * loading state (spinner and loading text) and an error state (retry button and error text). Retry
 * taps go to a listener that the caller supplies.
 */
package io.mimi.sdk.testflow.steps.hearingtest.submit

import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import io.mimi.sdk.testflow.R
import io.mimi.sdk.ux.flow.view.ContentSection

internal class SubmitTestContentSection(view: View) : ContentSection(view) {
    override val layoutResId: Int = R.layout.content_submit_test

    fun setOnRetryClickedListener(listener: () -> Unit) {
        // Each call replaces the click listener on the retry button, so only the most recently
        // given listener runs.
        view.findViewById<Button>(R.id.submitRetryBtn).setOnClickListener { listener() }
    }

    /** error false: submitting (spinner); true: the error text with the retry button. */
    fun showState(error: Boolean) {
        view.findViewById<ProgressBar>(R.id.submitProgress).visibility = if (error) View.GONE else View.VISIBLE
        view.findViewById<Button>(R.id.submitRetryBtn).visibility = if (error) View.VISIBLE else View.GONE
        view.findViewById<TextView>(R.id.submitMessageTv)
            .setText(if (error) R.string.flow_submit_error else R.string.flow_submit_loading)
    }
}
