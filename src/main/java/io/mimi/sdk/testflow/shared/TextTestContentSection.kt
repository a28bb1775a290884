/*
 * Text-only content section that inflates content_test_text and lets its caller set the single
 * text shown.
 */
package io.mimi.sdk.testflow.shared

import android.view.View
import android.widget.TextView
import io.mimi.sdk.testflow.R
import io.mimi.sdk.ux.flow.view.ContentSection

internal class TextTestContentSection(view: View) : ContentSection(view) {
    override val layoutResId: Int = R.layout.content_test_text

    fun setDescription(txt: String) {
        // The view must hold a TextView with this id; it is looked up again on every call rather
        // than kept.
        view.findViewById<TextView>(R.id.textContent).text = txt
    }
}
