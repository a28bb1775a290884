/*
 * Shows any legal dialog on the injected FragmentManager, under an optional tag that defaults to
 * null.
 */
package io.mimi.ht.legal

import androidx.fragment.app.FragmentManager

class ShowLegalDialogFragmentUseCase(private val fragmentManager: FragmentManager) {
    operator fun invoke(fragment: LegalDialogFragment, tag: String? = null) {
        fragment.show(fragmentManager, tag)
    }
}
