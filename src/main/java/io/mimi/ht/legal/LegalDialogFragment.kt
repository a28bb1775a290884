/*
 * Base bottom-sheet dialog for legal texts, where each subclass supplies only a title string
 * resource and a content layout resource. onCreateView inflates the shared dialog frame, writes
 * the title into the header and inflates the subclass content into the scroll container.
 * onViewCreated then makes a tap on the close button dismiss the dialog.
 */
package io.mimi.ht.legal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import io.mimi.ht.R
import io.mimi.sdk.ux.util.UiUtils
import io.mimi.sdk.authflow.fragment.BaseBottomSheetDialogFragment

abstract class LegalDialogFragment : BaseBottomSheetDialogFragment() {
    override val fullHeight: Boolean = true

    abstract val titleStringId: Int
    abstract val contentLayoutId: Int

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The frame is inflated without attaching it to the container, which lets the dialog
        // machinery add the returned view itself.
        return inflater.inflate(R.layout.fragment_legal_dialog, container, false).also {
            it.findViewById<TextView>(R.id.headerTv).setText(titleStringId)
            // Attaching to root adds the content straight into the NestedScrollView, which accepts
            // only one direct child, so each content layout needs a single root view.
            inflater.inflate(contentLayoutId, it.findViewById<NestedScrollView>(R.id.dialogContentContainer), true)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        UiUtils.onTap(view.findViewById<ImageView>(R.id.closeBtn)) {
            dismiss()
        }
    }
}
