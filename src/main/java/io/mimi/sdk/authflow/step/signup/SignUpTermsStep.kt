/*
 * Hosts the terms screen in a flow and maps the section's callbacks to flow coordinator
 * navigation. An email error travels through the current step's bundle under "signup_email_error".
 * emailInUseErrorClicked stores a string resource id there and jumps to step 1. onResume shows
 * that id once and then removes the key.
 */
package io.mimi.sdk.authflow.step.signup

import android.app.Activity

import io.mimi.sdk.authflow.R
import io.mimi.sdk.ux.flow.FlowLocation
import io.mimi.sdk.ux.flow.Step
import io.mimi.sdk.ux.flow.view.Section

class SignUpTermsStep : Step() {

   private lateinit var contentSection: SignUpTermsContentSection

   override val contentSectionCls = SignUpTermsContentSection::class

   override fun onCreate(
      activity: Activity,
      header: Section?,
      content: Section?,
      footer: Section?
   ) {
      super.onCreate(activity, header, content, footer)
      // The cast matches contentSectionCls. Any other section type throws ClassCastException here.
      contentSection = content as SignUpTermsContentSection

      contentSection.initialiseViews(
         ::finishBtnPressed,
         ::emailInUseErrorClicked,
         ::close
      )
   }

   override fun onResume() {
      super.onResume()
      val errorBanner = flowCoordinator.currentStep().bundle.getInt("signup_email_error", -1)
      // The default of -1 means no error is stored. Removing the key afterwards keeps the banner
      // from reappearing on the next resume.
      if (errorBanner > -1) {
         contentSection.showErrorView(errorBanner)
         flowCoordinator.currentStep().bundle.remove("signup_email_error")
      }
   }

   private fun finishBtnPressed() {
      // Captured before jumpTo, because currentStep() returns the next step afterwards. That step
      // then receives this bundle.
      val stepBundle = flowCoordinator.currentStep().bundle
      flowCoordinator.jumpTo(FlowLocation.Next)
      flowCoordinator.currentStep().bundle = stepBundle
   }

   private fun emailInUseErrorClicked() {
      flowCoordinator.currentStep().bundle.putInt("signup_email_error", R.string.signup_error_accountexists)
      flowCoordinator.jumpTo(FlowLocation.Step(1))
   }

   private fun close() {
      flowCoordinator.jumpTo(FlowLocation.Previous)
   }
}
