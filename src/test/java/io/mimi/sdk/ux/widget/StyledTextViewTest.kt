/*
 * Checks on the consent screen, under Robolectric, that each styled consent text hides its bracket
 * marking and has one clickable span. A tap on that span opens the matching document dialog and
 * leaves the checkbox unticked, while a tap on plain text ticks it. Taps are real down/up touch
 * events placed from the view's text layout, with the main looper drained after each so queued
 * work is done before asserting.
 */
package io.mimi.sdk.ux.widget

import android.os.Looper
import android.os.SystemClock
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.widget.CheckBox
import android.widget.TextView
import org.robolectric.RobolectricTestRunner
import io.mimi.ht.R
import io.mimi.ht.legal.PrivacyPolicyDialogFragment
import io.mimi.ht.legal.TermsOfUseDialogFragment
import io.mimi.ht.privacypolicy.PrivacyPolicyConsentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

// real text measuring, so that a tap's position maps to the character under it
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class StyledTextViewTest {
    /**
     * Runs every task queued on the main looper, so work posted by setup or a tap is finished
     * before the asserts.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A finger's tap on the character at [offset] of the view's text. */
    private fun tapAt(view: TextView, offset: Int) {
        val layout = view.layout
        val line = layout.getLineForOffset(offset)
        // Midway between the character's leading edge and the next one, e.g. edges 100 and 110
        // give 105, plus left padding.
        val x = view.totalPaddingLeft + (layout.getPrimaryHorizontal(offset) + layout.getPrimaryHorizontal(offset + 1)) / 2
        // Vertical centre of the character's line, offset by top padding.
        val y = view.totalPaddingTop + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // UP shares down time t with the DOWN event, so the two form one gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    private fun linkStart(view: TextView): Int {
        val text = view.text as Spanned
        val spans = text.getSpans(0, text.length, ClickableSpan::class.java)
        // Requires exactly one clickable span, so the returned start unambiguously names the link.
        assertEquals(1, spans.size)
        return text.getSpanStart(spans[0])
    }

    @Test
    fun consentLinkTapOpensTheDocumentAndTextTapTogglesTheConsent() {
        val activity = Robolectric.buildActivity(PrivacyPolicyConsentActivity::class.java).setup().get()
        idle()
        val fragments = activity.supportFragmentManager
        val ppTv = activity.findViewById<StyledTextView>(R.id.acceptPrivacyPolicyTv)
        val ppBox = activity.findViewById<CheckBox>(R.id.acceptPrivacyPolicyCheckbox)
        // the marking is gone from what the user reads
        assertFalse(ppTv.text.contains('[') || ppTv.text.contains(']'))

        // Start plus one lands inside the link rather than on its boundary.
        tapAt(ppTv, linkStart(ppTv) + 1)
        assertTrue(fragments.fragments.any { it is PrivacyPolicyDialogFragment })
        assertFalse(ppBox.isChecked)

        // Offset 0 is treated as plain text, so this tap toggles instead of opening.
        tapAt(ppTv, 0)
        assertTrue(ppBox.isChecked)
        // Still one dialog, so the text tap opened nothing new.
        assertEquals(1, fragments.fragments.count { it is PrivacyPolicyDialogFragment })
        // a link tap after a text tap only opens the document again
        tapAt(ppTv, linkStart(ppTv) + 1)
        assertTrue(ppBox.isChecked)

        val touTv = activity.findViewById<StyledTextView>(R.id.acceptTermsOfUseTv)
        // The terms-of-use text must behave the same way for its own dialog and checkbox.
        tapAt(touTv, linkStart(touTv) + 1)
        assertTrue(fragments.fragments.any { it is TermsOfUseDialogFragment })
        assertFalse(activity.findViewById<CheckBox>(R.id.acceptTermsOfUseCheckbox).isChecked)
    }
}
