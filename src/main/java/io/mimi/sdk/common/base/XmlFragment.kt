/*
 * Gives fragments a single inflation path from a subclass-supplied layoutId, turning layout
 * inflation failures into a clearer error that points to the host Activity's theme.
 */
package io.mimi.sdk.common.base

import android.os.Bundle
import android.view.InflateException
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

abstract class XmlFragment : Fragment() {

  protected abstract val layoutId: Int

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    try {
      return inflater.inflate(layoutId, container, false)
    }
    catch (ex: InflateException) {
      // The original InflateException is kept as the cause, so the underlying inflation error
      // still appears in the stack trace.
      throw IllegalStateException("Layout couldn't be inflated. Are you sure your Activity using MimiFragment is inheriting a MimiTheme?", ex)
    }

  }

}
