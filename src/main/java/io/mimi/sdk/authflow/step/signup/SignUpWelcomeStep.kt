/*
 * Welcome step of sign-up. It offers login, which starts the login flow as a sub-flow, a close
 * that returns to the previous location, and a callback that advances to the next step.
 */
package io.mimi.sdk.authflow.step.signup

import android.app.Activity

import io.mimi.sdk.authflow.fragment.loginFlow
import io.mimi.sdk.ux.flow.FlowLocation
import io.mimi.sdk.ux.flow.Step
import io.mimi.sdk.ux.flow.view.Section

class SignUpWelcomeStep : Step() {

   private lateinit var contentSection: SignUpWelcomeContentSection

   override val contentSectionCls = SignUpWelcomeContentSection::class

   override fun onCreate(
      activity: Activity,
      header: Section?,
      content: Section?,
      footer: Section?
   ) {
      super.onCreate(activity, header, content, footer)
      contentSection = content as SignUpWelcomeContentSection

      contentSection.initialiseViews(
         ::loginBtnPressed,
         ::close,
         { flowCoordinator.jumpTo(FlowLocation.Next) }
      )
   }

   override fun onResume() {
      super.onResume()
      // A "login_success" key in the current step's bundle closes sign-up on resume, whatever
      // value is stored.
      if (flowCoordinator.currentStep().bundle.containsKey("login_success")) {
         close()
      }
   }

   private fun loginBtnPressed() {
      val flow = loginFlow()
      flowCoordinator.startSubFlow(flow)
   }

   private fun close() {
      flowCoordinator.jumpTo(FlowLocation.Previous)
   }
}
