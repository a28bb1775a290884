/*
 * Binds a StyledTextView to a listener and tells taps on an embedded link apart from taps
 * elsewhere in the text. attach builds the controller, which styles the string resource with the
 * colour attribute, registers onLinkClick as the link callback and sets its own click handler on
 * the view. The linkClicked flag is set by the link callback and cleared in onTextClick. It sends
 * each view click to exactly one of the two listener methods.
 */
package io.mimi.ht.privacypolicy

import androidx.annotation.AttrRes
import androidx.annotation.StringRes

import io.mimi.sdk.ux.widget.StyledTextView

class StyledTextViewController private constructor(
    view: StyledTextView,
    @StringRes stringId: Int,
    @AttrRes colorAttr: Int,
    private val onClickListener: StyledTextViewOnClickListener
) {
    private var linkClicked = false

    init {
        val context = view.context
        val styledText = StyledTextView.styleText(
            context.getString(stringId),
            context,
            colorAttr,
            ::onLinkClick
        )
        view.apply {
            setOnClickListener { onTextClick() }
            text = styledText
            // The view's tag keeps a reference to the controller, because attach discards the
            // instance it creates.
            tag = this@StyledTextViewController
        }
    }

    private fun onLinkClick() {
        linkClicked = true
    }

    // A link tap is reported through the link callback before the view's click, so the flag routes it.
    private fun onTextClick() {
        if (linkClicked) {
            // Resetting here means the next tap on plain text is not reported as a link tap.
            linkClicked = false
            onClickListener.onLinkClick()
        } else {
            onClickListener.onTextClick()
        }
    }

    companion object {
        fun attach(
            view: StyledTextView,
            @StringRes stringId: Int,
            @AttrRes colorAttr: Int,
            onClickListener: StyledTextViewOnClickListener
        ) {
            StyledTextViewController(view, stringId, colorAttr, onClickListener)
        }
    }
}
