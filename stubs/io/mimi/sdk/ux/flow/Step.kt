// Stand-in for the SDK's UX library (io.mimi.sdk.ux): one screen of a flow.
package io.mimi.sdk.ux.flow

import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import io.mimi.sdk.ux.flow.view.Section
import kotlin.reflect.KClass

/**
 * Each time the step is shown: onCreate (with its sections, views inflated), onFragmentCreated, onResume;
 * each time it goes away: onPause, onDestroy. [context] and [flowCoordinator] are set before onCreate.
 */
abstract class Step(val toolbarData: ToolbarData? = null) {
    open val headerSectionCls: KClass<out Section>? = null
    open val contentSectionCls: KClass<out Section>? = null
    open val footerSectionCls: KClass<out Section>? = null

    /** Replaces what back (toolbar or system) does on this step. */
    open val backButtonOverride: (() -> Unit)? = null

    lateinit var context: Context
    lateinit var flowCoordinator: FlowCoordinator
    internal lateinit var flow: Flow

    var bundle: Bundle
        get() = flow.bundle
        set(value) { flow.bundle = value }

    open fun onCreate(activity: Activity, header: Section?, content: Section?, footer: Section?) {}
    open fun onFragmentCreated(fragment: Fragment) {}
    open fun onResume() {}
    open fun onPause() {}
    open fun onDestroy() {}
}
