/*
 * Chooses a partner type from the locale's country and derives branding from it. partnerType is
 * computed lazily once per instance, while requiresBottomBar rereads the country on each call;
 * instances come through the companion, which hands the private constructor to SingletonHolder.
 */
package io.mimi.ht

import android.content.Context
import android.util.Log

const val WORLD_HEARING_DAY_CARD_END_DATE = "15-05-2020"

class PartnerHelper private constructor(private val context: Context) {
    companion object : SingletonHolder<PartnerHelper, Context>(::PartnerHelper)

    val partnerType: PartnerType by lazy { getType(context) }

    private fun getType(context: Context): PartnerType {
        return when (countryFromLocale(context)) {
            "AT", "CH" -> PartnerType.Neuroth
            else -> PartnerType.Mimi
        }.also {
            Log.d("getPartner", "region: ${countryFromLocale(context)} -> Partner: $it")
        }
    }

    fun getToolbarLogo(): Int {
        return when (partnerType) {
            PartnerType.Neuroth -> R.drawable.ic_toolbar_logo_neuroth
            else -> R.drawable.ic_toolbar_logo_mimi
        }
    }

    fun getPartnerLogo(): Int {
        return when (partnerType) {
            PartnerType.Neuroth -> R.drawable.ic_splashscreen_logo_neuroth
            else -> 0
        }
    }

    fun requiresBottomBar(): Boolean {
        // && binds tighter than ||, so the date check applies only to the "DE" case, never to the
        // first partner type.
        return partnerType == PartnerType.Neuroth || countryFromLocale(context) == "DE" && isCurrentDateBefore(
            WORLD_HEARING_DAY_CARD_END_DATE
        )
    }
}
