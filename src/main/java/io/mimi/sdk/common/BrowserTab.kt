/*
 * Opens a URI in a Custom Tab whose toolbar color comes from a theme attribute resolved on the
 * given context.
 */
package io.mimi.sdk.common

import android.content.Context
import android.net.Uri

import androidx.browser.customtabs.CustomTabsIntent

import io.mimi.sdk.profile.R
import io.mimi.sdk.ux.util.colorForAttribute

object BrowserTab {
    fun open(ctx: Context, uri: Uri) {
        CustomTabsIntent.Builder().setToolbarColor(ctx.colorForAttribute(R.attr.mimiForegroundColorNormal)).build().launchUrl(ctx, uri)
    }
}
