package io.mimi.sdk.testflow.shared

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import io.mimi.sdk.testflow.R

/**
 * Shows one bottom dialog at a time: a new one replaces the one on screen.
 */
class BottomDialogManager(private val activity: Activity) {
    private var dialog: BottomSheetDialog? = null

    /**
     * [onDismiss] runs when the user closes this dialog, not when a newer one replaces it.
     */
    fun show(title: String, description: String, actionText: String, onDismiss: () -> Unit = {}) {
        dismiss()
        dialog = BottomSheetDialog(activity).apply {
            val view = layoutInflater.inflate(R.layout.dialog_interruption, null)
            view.findViewById<TextView>(R.id.titleTv).text = title
            view.findViewById<TextView>(R.id.descriptionTv).text = description
            with(view.findViewById<Button>(R.id.actionBtn)) {
                text = actionText
                visibility = View.VISIBLE
                setOnClickListener { dismiss() }
            }
            setOnDismissListener { dialog = null; onDismiss() }
            setContentView(view)
            show()
        }
    }

    fun dismiss() {
        dialog?.run {
            setOnDismissListener(null)
            dismiss()
        }
        dialog = null
    }
}
