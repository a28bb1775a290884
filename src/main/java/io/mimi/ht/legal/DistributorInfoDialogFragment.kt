/*
 * Legal dialog showing the distributor heading above the distributor info content layout.
 */
package io.mimi.ht.legal

import io.mimi.ht.R

class DistributorInfoDialogFragment : LegalDialogFragment() {
    override val titleStringId = R.string.distributor_heading
    override val contentLayoutId = R.layout.include_distributor_info_content
}
