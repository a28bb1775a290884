package io.mimi.sdk.common

import android.content.Context
import android.content.res.Resources
import kotlin.math.roundToInt

/** Pixels to dp (the inverse of io.mimi.sdk.ux.util.getPx). */
fun Int.getDp(): Int = (this / Resources.getSystem().displayMetrics.density).roundToInt()

fun Context.getScreenWidthDp(): Int = resources.configuration.screenWidthDp
