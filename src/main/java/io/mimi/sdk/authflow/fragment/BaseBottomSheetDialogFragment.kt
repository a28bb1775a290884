/*
 * Builds a bottom-sheet dialog fragment that opens fully expanded and, unless dragging is allowed,
 * snaps back to expanded whenever the user starts to drag it. All setup waits for the dialog's
 * show listener, which finds the Material sheet container, clears its background, stretches it to
 * full height when fullHeight is true, expands it and installs the drag callback. Subclasses pick
 * the height through fullHeight. Callers enable dragging through setAllowDragging.
 */
package io.mimi.sdk.authflow.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.mimi.sdk.authflow.R as AuthFlowR

/**
 * A loosely [BottomSheetDialogFragment] that can't be dragged
 */
open class BaseBottomSheetDialogFragment : BottomSheetDialogFragment() {

  /** When true, the sheet fills the screen's height. */
  protected open val fullHeight: Boolean = false
  /**
   * The callback reads this field on each state change, so changing it after the dialog is shown
   * still applies to the next drag.
   */
  private var allowDragging = false

  /** Lets the sheet be dragged down and swiped away. */
  fun setAllowDragging(allow: Boolean) {
    allowDragging = allow
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val dialog = super.onCreateDialog(savedInstanceState)
    // The listener is only registered here, so the sheet is configured when the dialog is shown
    // rather than when it is created.
    setupDialog(dialog)
    return dialog
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
  ): View? {
    // Every subclass gets this shared auth-flow layout unless it overrides onCreateView.
    return inflater.inflate(AuthFlowR.layout.fragment_dialog_bottom_sheet, container, false)
  }

  private fun setupDialog(dialog: Dialog) {
    dialog.setOnShowListener {
      val bottomSheet = dialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
      // Clearing the container's background lets the inflated layout's own background and shape
      // show.
      bottomSheet.setBackgroundResource(android.R.color.transparent)
      // Set through setLayoutParams, which lays the already laid-out sheet out again.
      if (fullHeight) bottomSheet.layoutParams = bottomSheet.layoutParams.apply { height = ViewGroup.LayoutParams.MATCH_PARENT }
      BottomSheetBehavior.from(bottomSheet).run {
        // Kept as a local function so the callback below can force the same expanded state again.
        fun expand() {state = BottomSheetBehavior.STATE_EXPANDED}
        expand()
        setBottomSheetCallback(
          object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
              // A drag that starts while dragging is disallowed is answered by setting the state
              // back to expanded, so the sheet cannot be pulled down; other states pass through.
              if (newState == BottomSheetBehavior.STATE_DRAGGING && !allowDragging) expand()
            }

            // Slide progress is ignored because only state changes matter here.
            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
          }
        )
      }
    }
  }
}
