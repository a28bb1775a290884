/*
 * Content section for a hearing-test step. It inflates the test layout, forwards taps on the
 * hear-it button to one listener, and passes the script's 0..1 progress to the progress view.
 */
package io.mimi.sdk.testflow.steps.hearingtest.test

import android.view.View
import android.widget.Button
import io.mimi.sdk.testflow.R
import io.mimi.sdk.testflow.shared.ProgressView
import io.mimi.sdk.ux.flow.view.ContentSection

internal class HearingTestContentSection(view: View) : ContentSection(view) {
    override val layoutResId: Int = R.layout.content_hearing_test

    fun setOnHeardClickedListener(listener: () -> Unit) {
        view.findViewById<Button>(R.id.hearItBtn).setOnClickListener { listener() }
    }

    /** progress: 0..1 of the script. */
    fun setProgress(progress: Float) = view.findViewById<ProgressView>(R.id.testProgress).setProgress(progress)
}
