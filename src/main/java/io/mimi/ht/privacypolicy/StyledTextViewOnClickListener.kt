/*
 * Callbacks from StyledTextViewController, one for plain text taps and one for link taps.
 */
package io.mimi.ht.privacypolicy

interface StyledTextViewOnClickListener {
    fun onTextClick()
    fun onLinkClick()
}
