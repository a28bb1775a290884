/*
 * Wraps one shared Mixpanel instance, built once from the application context via the companion,
 * and sends named events with optional JSON properties.
 */
package io.mimi.ht

import android.content.Context

import com.mixpanel.android.mpmetrics.MixpanelAPI

import org.json.JSONObject

class Analytics private constructor(context: Context) {
    companion object : SingletonHolder<Analytics, Context>({ Analytics(it.applicationContext) })

    private val resources = context.resources
    private val mixpanel = MixpanelAPI.getInstance(context, BuildConfig.MIXPANEL_TOKEN, false)

    fun track(event: String, properties: JSONObject? = null) {
        mixpanel.track(event, properties)
    }

    fun trackOpeningUrlFromContactCard(urlId: Int) {
        // Sends the resource entry name of the id, not the number itself.
        track("contact_card_clicked", JSONObject().put("url", resources.getResourceEntryName(urlId)))
    }
}
