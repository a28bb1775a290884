package io.mimi.ht

import androidx.fragment.app.FragmentActivity

import io.mimi.ht.legal.PrivacyPolicyDialogFragment
import io.mimi.ht.legal.ShowLegalDialogFragmentUseCase
import io.mimi.ht.legal.TermsOfUseDialogFragment

class ShowLegalDialogsUseCase(private val activity: FragmentActivity) {
    // The fragment manager is read at call time: the use case is built while the activity is.
    fun showPrivacyPolicy() =
        ShowLegalDialogFragmentUseCase(activity.supportFragmentManager).invoke(PrivacyPolicyDialogFragment())

    fun showTermsOfUse() =
        ShowLegalDialogFragmentUseCase(activity.supportFragmentManager).invoke(TermsOfUseDialogFragment())
}
