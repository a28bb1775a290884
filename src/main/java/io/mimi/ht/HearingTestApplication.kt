/*
 * Starts MimiCore when the process starts and exposes whether it has started, which the splash
 * screen polls.
 */
package io.mimi.ht

import android.app.Application

import io.mimi.sdk.core.MimiCore

class HearingTestApplication : Application() {
    val isMimiCoreStarted: Boolean
        get() = MimiCore.isStarted

    override fun onCreate() {
        super.onCreate()
        MimiCore.start(this)
    }
}
