/*
 * Maps each ear side to its localized display name. The exhaustive when turns a new enum constant
 * into a compile error here.
 */
package io.mimi.sdk.testflow.util

import android.content.Context
import io.mimi.hte.EarSideType
import io.mimi.sdk.testflow.R

fun EarSideType.displayString(context: Context): String = context.getString(
    when (this) {
        EarSideType.LEFT -> R.string.flow_ear_left
        EarSideType.RIGHT -> R.string.flow_ear_right
        EarSideType.BOTH -> R.string.flow_ear_both
    }
)
