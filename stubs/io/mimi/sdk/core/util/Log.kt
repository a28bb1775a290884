// Stand-in for the maker's core SDK logger: `val log by Log` logs to android.util.Log, tagged with the owner's class name.
package io.mimi.sdk.core.util

import kotlin.reflect.KProperty

class Log(private val tag: String) {
    fun d(message: String, t: Throwable? = null) { android.util.Log.d(tag, message, t) }
    fun i(message: String, t: Throwable? = null) { android.util.Log.i(tag, message, t) }
    fun w(message: String, t: Throwable? = null) { android.util.Log.w(tag, message, t) }
    fun e(t: Throwable) { android.util.Log.e(tag, t.message, t) }

    companion object {
        operator fun getValue(thisRef: Any?, property: KProperty<*>): Log =
            Log(thisRef?.javaClass?.let { it.simpleName.ifEmpty { it.name.substringAfterLast('.') } } ?: "Core")
    }
}
