/*
 * Hosts a Flow inside the sheet. The sign-up argument picks the four-step sign-up flow or the
 * log-in flow, and a FlowFragment runs it in the sheet's content container. Both the end callback
 * and the leave callback dismiss the sheet.
 */
package io.mimi.sdk.authflow.fragment

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import io.mimi.sdk.authflow.R
import io.mimi.sdk.authflow.step.signup.SignUpCreateAccountStep
import io.mimi.sdk.authflow.step.signup.SignUpCredentialsStep
import io.mimi.sdk.authflow.step.signup.SignUpTermsStep
import io.mimi.sdk.authflow.step.signup.SignUpWelcomeStep
import io.mimi.sdk.ux.flow.Flow
import io.mimi.sdk.ux.flow.FlowFragment

/** The sheet showing the log-in or the sign-up flow; it closes when the flow ends or is left. */
internal class AuthFlowDialogFragment : BaseBottomSheetDialogFragment() {

    companion object {
        private const val ARG_SIGN_UP = "sign_up"

        /**
         * The choice travels in the arguments bundle, so it survives recreation of the fragment.
         */
        fun instance(signUp: Boolean) = AuthFlowDialogFragment().apply { arguments = bundleOf(ARG_SIGN_UP to signUp) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val flow = if (requireArguments().getBoolean(ARG_SIGN_UP)) signUpFlow() else loginFlow()
        val host = FlowFragment(flow).apply {
            // Dismissing with state loss allowed avoids an exception when the flow ends after the
            // state has been saved.
            onEnd = ::dismissAllowingStateLoss
            onLeave = ::dismissAllowingStateLoss
        }
        childFragmentManager.beginTransaction().replace(R.id.bottomSheetContent, host).commit()
    }

    private fun signUpFlow() =
        Flow.of(SignUpWelcomeStep(), SignUpCredentialsStep(), SignUpTermsStep(), SignUpCreateAccountStep())
}
