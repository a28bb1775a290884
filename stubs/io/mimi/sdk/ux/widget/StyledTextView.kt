// Stand-in for the SDK's UX library (io.mimi.sdk.ux): a TextView whose [marked] part is a coloured, tappable link.
package io.mimi.sdk.ux.widget

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import androidx.annotation.AttrRes
import androidx.appcompat.widget.AppCompatTextView
import io.mimi.sdk.ux.R
import io.mimi.sdk.ux.util.colorForAttribute

/**
 * The link is the text between '[' and ']' (the brackets are dropped). A tap on the link calls the
 * link callback at once; the view's own click listener runs after it (a posted click), so a click
 * listener can tell a link tap from a tap on the rest of the text.
 */
class StyledTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    private var onLinkClick: (() -> Unit)? = null

    init {
        movementMethod = LinkMovementMethod.getInstance()
        if (text.contains(LINK_START)) text = styleText(text.toString(), context, R.attr.mimiLinkTextColor) { onLinkClick?.invoke() }
    }

    /** Called on a tap on the link of the text set in the layout. */
    fun setOnLinkClick(onLinkClick: () -> Unit) {
        this.onLinkClick = onLinkClick
    }

    companion object {
        private const val LINK_START = '['
        private const val LINK_END = ']'

        fun styleText(text: String, context: Context, @AttrRes colorAttr: Int, onLinkClick: () -> Unit): CharSequence {
            val start = text.indexOf(LINK_START)
            val end = text.indexOf(LINK_END, start + 1)
            if (start < 0 || end < 0) return text
            val styled = SpannableString(text.removeRange(end, end + 1).removeRange(start, start + 1))
            val color = colorForAttribute(context, colorAttr)
            styled.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) = onLinkClick()
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = color
                    ds.isUnderlineText = true
                }
            }, start, end - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            return styled
        }
    }
}
