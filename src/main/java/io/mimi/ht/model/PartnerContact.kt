/*
 * Builds a fixed list of four contact entries once, in the object's init block. Each entry pairs
 * an icon and a title with either a URL string resource or a phone string resource, never both.
 * Callers read the list through getContactItems and use hasUrl or hasPhoneNumber to decide how to
 * act on an entry.
 */
package io.mimi.ht.model

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import io.mimi.ht.R

object PartnerContact {
    private val items = ArrayList<PartnerContactItem>()
    fun getContactItems(): List<PartnerContactItem> {
        // Returns the backing ArrayList itself, typed as a read-only List.
        return items
    }

    init {
        items.add(PartnerContactItem(
            iconId = R.drawable.ic_contact_finder,
            titleId = R.string.partner_contact_finder,
            urlId = R.string.neuroth_finder_url,
        ))
        items.add(PartnerContactItem(
            iconId = R.drawable.ic_contact_appointment,
            titleId = R.string.partner_contact_appointment,
            urlId = R.string.neuroth_appointment_url,
        ))
        items.add(PartnerContactItem(
            iconId = R.drawable.ic_contact_form,
            titleId = R.string.partner_contact_form,
            urlId = R.string.neuroth_contact_url,
        ))
        items.add(PartnerContactItem(
            iconId = R.drawable.ic_contact_call,
            titleId = R.string.partner_contact_call,
            phoneId = R.string.neuroth_call_number,
        ))
    }

    data class PartnerContactItem(
        @DrawableRes val iconId: Int,
        @StringRes val titleId: Int,
        @StringRes val urlId: Int = 0,
        @StringRes val phoneId: Int = 0,
    ) {
        fun hasUrl(): Boolean {
            // Zero is the constructor default, so an entry built without urlId reports no URL.
            return urlId > 0
        }

        fun hasPhoneNumber(): Boolean {
            return phoneId > 0
        }
    }
}
