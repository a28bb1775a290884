/*
 * Legal dialog showing the privacy policy heading and its content layout.
 */
package io.mimi.ht.legal

import io.mimi.ht.R

class PrivacyPolicyDialogFragment : LegalDialogFragment() {
    override val titleStringId = R.string.privacy_policy_heading
    override val contentLayoutId = R.layout.include_privacy_policy_content
}
