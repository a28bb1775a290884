/*
 * Shows the restart button of an ear's completed screen and a confirmation dialog. The restart
 * callback decides when to call showRestartDialog, and only the dialog's yes button runs the
 * stored yes callback.
 */
package io.mimi.sdk.testflow.steps.completed.sidecompleted

import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import io.mimi.sdk.testflow.R
import io.mimi.sdk.ux.flow.view.ContentSection

class TestSideCompletedContentSection(view: View) : ContentSection(view) {
    override val layoutResId = R.layout.content_test_side_completed

    private var onDialogYesTapped: () -> Unit = {}

    fun initialiseViews(onRestartTapped: () -> Unit, onDialogYesTapped: () -> Unit) {
        // Kept until the dialog is shown; before initialiseViews the yes callback does nothing.
        this.onDialogYesTapped = onDialogYesTapped
        view.findViewById<Button>(R.id.restartTestBtn).setOnClickListener { onRestartTapped() }
    }

    fun showRestartDialog() {
        // The cancel button gets a null listener, so it only closes the dialog.
        AlertDialog.Builder(view.context)
            .setTitle(R.string.flow_test_restart_title)
            .setMessage(R.string.flow_test_restart_message)
            .setPositiveButton(R.string.flow_test_restart_yes) { _, _ -> onDialogYesTapped() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
