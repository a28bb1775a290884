/*
 * Legal dialog showing the terms of use heading and its content layout.
 */
package io.mimi.ht.legal

import io.mimi.ht.R

class TermsOfUseDialogFragment : LegalDialogFragment() {
    override val titleStringId = R.string.terms_heading
    override val contentLayoutId = R.layout.include_terms_of_use_content
}
