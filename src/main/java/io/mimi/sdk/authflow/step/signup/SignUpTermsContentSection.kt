/*
 * Builds the sign-up consent screen, with a privacy policy row and a terms row, each holding a
 * checkbox and linked text, plus finish, decline and error-banner controls. The step passes its
 * callbacks in through initialiseViews. Finish taps go straight to the step's callback. Decline
 * opens a dialog, and an error tap hides the banner and then calls the stored callback. The same
 * text view gets both a link handler and a tap handler, so a flag per row lets a link tap skip the
 * checkbox toggle. initialiseViews must run before any tap reaches this section.
 */
package io.mimi.sdk.authflow.step.signup

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView

import io.mimi.sdk.authflow.R
import io.mimi.sdk.authflow.step.BaseKeyboardAwareContentSection
import io.mimi.sdk.ux.util.UiUtils
import io.mimi.sdk.ux.util.openBrowser
import io.mimi.sdk.ux.widget.StyledTextView

class SignUpTermsContentSection(
    view: View
) : BaseKeyboardAwareContentSection(view) {

   /**
    * Set only in initialiseViews. Reading it in onErrorClicked before then throws
    * UninitializedPropertyAccessException.
    */
   private lateinit var errorBannerClicked: () -> Any

   /**
    * Set by a link tap and cleared by the next tap handled on the same text. This lets that tap
    * open the page without ticking or unticking the box, provided the link handler runs first.
    */
   private var ppLinkClicked = false
   private var touLinkClicked = false

   override val layoutResId = R.layout.content_signup_terms

   fun initialiseViews(finishBtnPressed: () -> Any, errorBannerClicked: () -> Any, close: () -> Any, ) {
      super.initializeViews(true, close)

      view.findViewById<TextView>(R.id.titleTv).setText(R.string.signup_title)
      view.findViewById<TextView>(R.id.subtitleTv).visibility = View.GONE
      // Both rows start disabled. From then on, enableFinishBtn mirrors each row's enabled state
      // to its own checkbox.
      view.findViewById<LinearLayout>(R.id.privacyPolicyLayout).isEnabled = false
      view.findViewById<LinearLayout>(R.id.touLayout).isEnabled = false

      this.errorBannerClicked = errorBannerClicked

      UiUtils.onTap(view.findViewById<Button>(R.id.signupFinishBtn), finishBtnPressed)
      UiUtils.onTap(view.findViewById<Button>(R.id.signupDeclineBtn), this::declineBtnPressed)
      UiUtils.onTap(view.findViewById<CardView>(R.id.errorView), this::onErrorClicked)

      view.findViewById<StyledTextView>(R.id.signupPPText).setOnLinkClick {
         ppLinkClicked = true
         view.context.openBrowser("https://www.sdk-vendor.example/en/privacy/")
      }
      view.findViewById<StyledTextView>(R.id.signupTOUText).setOnLinkClick {
         touLinkClicked = true
         view.context.openBrowser("https://www.sdk-vendor.example/en/terms/")
      }

      // Enable finish button if both checkboxes are ticked
      view.findViewById<CheckBox>(R.id.ppCB).setOnCheckedChangeListener { _, _ ->
         enableFinishBtn()
      }
      view.findViewById<CheckBox>(R.id.touCB).setOnCheckedChangeListener { _, _ ->
         enableFinishBtn()
      }
      // Toggle state of checkboxes when text clicked
      UiUtils.onTap(view.findViewById<StyledTextView>(R.id.signupTOUText)) {
         // Worked case: a plain tap on an unticked box ticks it. After a link tap, touLinkClicked
         // is true, so this branch only resets the flag and the box keeps its state.
         if (touLinkClicked.not()) {
            view.findViewById<CheckBox>(R.id.touCB).isChecked = view.findViewById<CheckBox>(R.id.touCB).isChecked.not()
         } else {
            touLinkClicked = false
         }
         // The checked-change listener already calls this when the box flips. Calling it here also
         // resyncs the rows after a link tap, where nothing flips.
         enableFinishBtn()
      }
      UiUtils.onTap(view.findViewById<StyledTextView>(R.id.signupPPText)) {
         if (ppLinkClicked.not()) {
            view.findViewById<CheckBox>(R.id.ppCB).isChecked = view.findViewById<CheckBox>(R.id.ppCB).isChecked.not()
         } else {
            ppLinkClicked = false
         }
         enableFinishBtn()
      }
   }

   private fun declineBtnPressed() {
      // The only button is an OK that does nothing. Declining therefore never leaves the screen or
      // changes either checkbox.
      val builder = AlertDialog.Builder(view.context, R.style.Dialog_Mimi)
      builder.setTitle(R.string.signup_consent_alert_decline_title)
      builder.setMessage(R.string.signup_consent_alert_decline_body)
      builder.setNegativeButton(R.string.generic_ok) { _, _ -> }

      val dialog = builder.create()
      dialog.show()
   }

   private fun onErrorClicked() {
      // The banner is hidden before the step's callback runs, and that callback navigates away.
      super.hideErrorView()
      errorBannerClicked.invoke()
   }

   private fun enableFinishBtn() {
      view.findViewById<LinearLayout>(R.id.privacyPolicyLayout).isEnabled = view.findViewById<CheckBox>(R.id.ppCB).isChecked
      view.findViewById<LinearLayout>(R.id.touLayout).isEnabled = view.findViewById<CheckBox>(R.id.touCB).isChecked
      // Example: ppCB ticked and touCB unticked gives an enabled privacy row, a disabled terms row
      // and a disabled finish button.
      val enable = view.findViewById<CheckBox>(R.id.ppCB).isChecked && view.findViewById<CheckBox>(R.id.touCB).isChecked
      view.findViewById<Button>(R.id.signupFinishBtn).isEnabled = enable
   }

}
