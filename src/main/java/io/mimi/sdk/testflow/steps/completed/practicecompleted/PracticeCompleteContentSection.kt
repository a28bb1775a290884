/*
 * Wires the practice-complete screen's two buttons to the callbacks its step supplies: restart the
 * practice or go on to the test.
 */
package io.mimi.sdk.testflow.steps.completed.practicecompleted

import android.view.View
import android.widget.Button
import io.mimi.sdk.testflow.R
import io.mimi.sdk.ux.flow.view.ContentSection

class PracticeCompleteContentSection(view: View) : ContentSection(view) {
    override val layoutResId = R.layout.content_practice_complete

    /**
     * Call once the view exists; each call replaces the earlier listeners.
     */
    fun initialiseViews(onRestartTapped: () -> Unit, onNextTapped: () -> Unit) {
        view.findViewById<Button>(R.id.restartPracticeBtn).setOnClickListener { onRestartTapped() }
        view.findViewById<Button>(R.id.startTestBtn).setOnClickListener { onNextTapped() }
    }
}
