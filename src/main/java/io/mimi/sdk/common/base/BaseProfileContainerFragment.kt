/*
 * Swaps a child fragment in a container view to match the fragment class that the subclass's
 * container view model publishes. Each resume re-subscribes to that LiveData on the view
 * lifecycle. Each emitted class is committed as a fade replacement only when it differs from the
 * class last shown and the container view exists.
 */
package io.mimi.sdk.common.base

import android.view.View
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.MainThread
import androidx.fragment.app.Fragment
import kotlin.reflect.KClass

@MainThread
abstract class BaseProfileContainerFragment(@LayoutRes layoutId: Int) : Fragment(layoutId) {

    @IdRes
    internal abstract fun getContainerId(): Int

    internal abstract val containerViewModel: BaseProfileContainerViewModel

    private var currentFragmentClass: KClass<out Fragment>? = null

    override fun onResume() {
        super.onResume()
        // Clearing earlier observers first stops repeated resumes from stacking duplicate
        // observers on the same view lifecycle.
        containerViewModel.currentFragmentClass.removeObservers(viewLifecycleOwner)
        containerViewModel.currentFragmentClass.observe(viewLifecycleOwner) { newFragmentClass ->
            replaceProfileFragmentIfNew(newFragmentClass)
        }
    }

    private fun replaceProfileFragmentIfNew(newFragmentClass: KClass<out Fragment>) {
        if (newFragmentClass == currentFragmentClass) {
            return
        }

        val view = view ?: return
        if (view.findViewById<View>(getContainerId()) == null) {
            return
        }

        // The class is recorded only after both view checks pass, so a skipped emission is tried
        // again when the next one arrives.
        currentFragmentClass = newFragmentClass
        childFragmentManager.beginTransaction()
            .setCustomAnimations(
                android.R.anim.fade_in,
                android.R.anim.fade_out
            )
            .replace(getContainerId(), newFragmentClass.java.newInstance())
            .commit()
    }
}
