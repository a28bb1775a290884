/*
 * Holds the two consent states for the consent screen as read-only StateFlows backed by private
 * mutable ones, and derives allAccepted from both. Both flags start false, so allAccepted first
 * emits false. It turns true only after each toggle method has flipped its own flag to true.
 */
package io.mimi.ht.privacypolicy

import androidx.lifecycle.ViewModel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine

class PrivacyPolicyConsentActivityViewModel : ViewModel() {
    private val _isPrivacyPolicyAccepted = MutableStateFlow(false)
    val isPrivacyPolicyAccepted: StateFlow<Boolean> = _isPrivacyPolicyAccepted

    private val _isTermsOfUseAccepted = MutableStateFlow(false)
    val isTermsOfUseAccepted: StateFlow<Boolean> = _isTermsOfUseAccepted

    /** Emits whether both Terms of Use and Privacy Policy have been accepted. */
    val allAccepted: Flow<Boolean> = combine(isPrivacyPolicyAccepted, isTermsOfUseAccepted,) { privacy, terms ->
        privacy and terms
    }

    /**
     * Reads the flag, then compare-and-sets its negation, so false becomes true and a second call
     * restores false. If another update lands between the read and the set, this toggle is
     * dropped.
     */
    fun togglePrivacyPolicyConsent() {
        val current = _isPrivacyPolicyAccepted.value
        _isPrivacyPolicyAccepted.compareAndSet(
            expect = current,
            update = !current
        )
    }

    /**
     * Same read and compare-and-set flip as the privacy toggle, applied to the terms flag.
     */
    fun toggleTermsOfUseConsent() {
        val current = _isTermsOfUseAccepted.value
        _isTermsOfUseAccepted.compareAndSet(
            expect = current,
            update = !current
        )
    }
}
