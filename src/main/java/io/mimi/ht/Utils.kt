package io.mimi.ht

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri

import androidx.appcompat.app.AlertDialog
import androidx.core.os.ConfigurationCompat

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class NetworkHelper(private val context: Context) {
    @Suppress("DEPRECATION")
    val isConnected: Boolean
        get() = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            .activeNetworkInfo?.isConnected == true
}

/** Upper-case country code of the app's current locale, e.g. "DE"; empty when it has none. */
fun countryFromLocale(context: Context): String =
    ConfigurationCompat.getLocales(context.resources.configuration).get(0)?.country ?: ""

/** [date] is in the form "dd-MM-yyyy". */
fun isCurrentDateBefore(date: String): Boolean =
    Date().before(SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(date))

fun displayErrorDialog(context: Context, title: String, message: String, onDismiss: () -> Unit) {
    AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, null)
        .setOnDismissListener { onDismiss() }
        .show()
}

fun Context.dialNumber(number: String) {
    startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number")))
}

/** Puts the lower-case country of the locale where the URL has its %1$s. */
fun String.formatUrlWithRegion(context: Context): String =
    String.format(this, countryFromLocale(context).lowercase(Locale.ROOT))
