// Stand-in for the SDK's UX library (io.mimi.sdk.ux): view helpers, theme colours, dp to px, intents.
package io.mimi.sdk.ux.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import io.mimi.sdk.ux.R
import kotlin.math.roundToInt
import kotlin.reflect.KClass

object UiUtils {
    fun onTap(view: View, action: () -> Any?) = view.setOnClickListener { action() }

    fun onTap(view: View, throttler: Throttler, action: () -> Any?) = view.setOnClickListener { throttler.throttle(action) }

    @JvmName("onTapExt")
    fun View.onTap(action: () -> Any?) = onTap(this, action)

    fun View.onClick(action: () -> Any?) = setOnClickListener { action() }

    var View.gone: Boolean
        @JvmName("isGoneExt") get() = visibility == View.GONE
        @JvmName("setGoneProp") set(value) { visibility = if (value) View.GONE else View.VISIBLE }

    fun setGone(view: View, gone: Boolean) { view.gone = gone }

    @JvmName("setGoneExt")
    fun View.setGone(gone: Boolean) = setGone(this, gone)

    fun View.setInvisible(invisible: Boolean) { visibility = if (invisible) View.INVISIBLE else View.VISIBLE }

    /** Colours the snack from the theme; [fullWidth] drops its side margins (the caller sizes it). */
    fun Snackbar.applyTheme(gravity: Int = Gravity.CENTER_VERTICAL or Gravity.START, fullWidth: Boolean = false) {
        val ctx = view.context
        setBackgroundTint(colorForAttribute(ctx, R.attr.mimiPrimaryTextColorNormal))
        setTextColor(colorForAttribute(ctx, R.attr.mimiPrimaryBackgroundColor))
        view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.gravity = gravity
        if (fullWidth) (view.layoutParams as? ViewGroup.MarginLayoutParams)?.setMargins(0, 0, 0, 0)
    }
}

@ColorInt
fun colorForAttribute(context: Context, @AttrRes attr: Int): Int {
    val value = TypedValue()
    if (!context.theme.resolveAttribute(attr, value, true)) return 0
    return if (value.resourceId != 0) ContextCompat.getColor(context, value.resourceId) else value.data
}

@ColorInt
@JvmName("colorForAttributeExt")
fun Context.colorForAttribute(@AttrRes attr: Int): Int = colorForAttribute(this, attr)

/** The one dp to px helper: [px] in float pixels, getPx rounded. */
val Int.px: Float get() = this * Resources.getSystem().displayMetrics.density

fun getPx(dp: Int): Int = dp.px.roundToInt()

@JvmName("getPxExt")
fun Int.getPx(): Int = getPx(this)

/** Opens the Gmail app's inbox, or any mail app's. */
fun gmailIntent(context: Context): Intent =
    context.packageManager.getLaunchIntentForPackage("com.google.android.gm")
        ?: Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL)

private const val EXTRA_THEME = "io.mimi.sdk.ux.theme"

/** An intent for [cls] carrying this activity's theme, which [applyThemeFromIntent] sets there. */
fun Activity.intentWithTheme(cls: KClass<out Activity>): Intent {
    val theme = packageManager.getActivityInfo(componentName, 0).themeResource.takeIf { it != 0 } ?: applicationInfo.theme
    return Intent(this, cls.java).putExtra(EXTRA_THEME, theme)
}

fun Activity.applyThemeFromIntent() {
    intent?.getIntExtra(EXTRA_THEME, 0)?.takeIf { it != 0 }?.let(::setTheme)
}

fun Context.openBrowser(url: String) =
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
