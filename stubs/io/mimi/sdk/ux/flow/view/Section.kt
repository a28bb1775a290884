// Stand-in for the SDK's UX library (io.mimi.sdk.ux): a part of a step's screen (header, content or footer).
package io.mimi.sdk.ux.flow.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

/**
 * Built with the container [view] it fills; the host inflates [layoutResId] into it right after the
 * constructor, so look views up lazily or in methods, not in property initialisers.
 */
abstract class Section(val view: View) {
    @get:LayoutRes
    abstract val layoutResId: Int

    internal fun inflate() {
        LayoutInflater.from(view.context).inflate(layoutResId, view as ViewGroup, true)
    }
}

abstract class ContentSection(view: View) : Section(view)
