/*
 * Reads a URL from a string resource, parses it into a Uri and opens it in a browser tab through
 * the same context.
 */
package io.mimi.ht.legal

import android.content.Context
import android.net.Uri

import androidx.annotation.StringRes

import io.mimi.sdk.common.BrowserTab

class OpenUrlFromStringUseCase(private val context: Context) {
    operator fun invoke(@StringRes stringId: Int) {
        // requireNotNull throws IllegalArgumentException with this message if the parsed Uri is
        // null.
        val url = requireNotNull(Uri.parse(context.getString(stringId))) {
            "Invalid or missing URL string"
        }
        BrowserTab.open(context, url)
    }
}
