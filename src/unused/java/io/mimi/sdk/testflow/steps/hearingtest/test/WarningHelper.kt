/*
 * Manages two warning levels during a hearing test: a soft one shown as an indefinite snackbar and
 * a hard one shown as an alert dialog, each built lazily on first use. show hides the other level
 * before displaying the requested one, and both show and dismiss report an idle state through
 * setIdle.
 */
package io.mimi.sdk.testflow.steps.hearingtest.test

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.google.android.material.snackbar.Snackbar
import io.mimi.sdk.testflow.R
import io.mimi.sdk.ux.util.Throttler
import io.mimi.sdk.ux.util.UiUtils

/**
 * Helps to manage warning popups that appear in hearing test activity.
 */
internal class WarningHelper(
  private val contentView: View,
  private val showPauseAction: () -> Unit,
  private val restartAction: () -> Unit,
  private val skipAction: () -> Unit
) {

  /**
   * Stays up until dismissed, and its action and body clicks go to a SoftWarningHandler that holds
   * this helper.
   */
  private val softWarning: Snackbar by lazy {
    val handler = SoftWarningHandler(this)
    Snackbar
        .make(contentView, R.string.interruption_inactivity_soft_title, Snackbar.LENGTH_INDEFINITE)
        .also {
          UiUtils.applyTheme(it)
          it.setAction(it.context.getString(R.string.interruption_inactivity_soft_action).toUpperCase(), handler::onSoftWarningActionClicked)
          it.view.setOnClickListener(handler::onSoftWarningViewClicked)
        }
  }

  private val hardWarning: AlertDialog by lazy {
    createHardWarning(WarningHelperData(
        contentView.context,
        showPauseAction,
        restartAction,
        skipAction ))
  }

  private val softDismissThrottler = Throttler(2000)

  internal fun show(state: State, showSkipEar: Boolean = false) {
    setIdling(true)
		when (state) {
		  State.SOFT -> {
        // Touching hardWarning here creates the dialog if it was never built.
        hardWarning.dismiss()
        softWarning.show()
      }
      State.HARD -> {
        softWarning.dismiss()
        hardWarning.show()

        // This is read after show, since AlertDialog buttons exist only once the dialog is
        // created.
        hardWarning.getButton(AlertDialog.BUTTON_POSITIVE).visibility =
            if (showSkipEar) View.VISIBLE else View.GONE
      }
    }
  }

  internal fun dismiss(state: State) {
		when (state) {
			State.SOFT -> softDismissThrottler.invoke(softWarning::dismiss)

			State.HARD -> hardWarning.dismiss()
		}
    // Stays idle while either warning is still visible.
    setIdling(softWarning.isShown || hardWarning.isShowing)
  }

  private fun setIdling(idle: Boolean) {
    setIdle(idle)
  }
}
