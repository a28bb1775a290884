/*
 * Shared base for hearing test screens that binds to the activity-scoped
 * PersonalizedHearingTestViewModel. It turns the last test date into a header line and a failed
 * grade load into an error view. On each resume it refreshes the user off the main thread and asks
 * the subclass to check its message error. Subclasses decide how the date text is shown and what
 * that check does.
 */
package io.mimi.sdk.hearingtest.personalized

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import io.mimi.sdk.authflow.util.Utils
import io.mimi.sdk.common.LoadState
import io.mimi.sdk.common.formatDefaultDate
import io.mimi.sdk.profile.R
import io.mimi.sdk.profile.base.BaseHolyProfileFragment
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class BaseHearingTestFragment(@LayoutRes layoutId: Int) : BaseHolyProfileFragment(layoutId) {

    /**
     * Scoped to the activity, so fragments of this type in the same activity share one instance
     * and its state.
     */
    protected val personalizedHearingTestViewModel: PersonalizedHearingTestViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        personalizedHearingTestViewModel.lastTestDate.observe(viewLifecycleOwner, Observer { date: Date? ->
            val dateDescription = getDateDescription(date)
            updateHeaderTestDate(view, dateDescription)
        })
        personalizedHearingTestViewModel.gradeLoadingState.observe(viewLifecycleOwner, Observer { state ->
            when (state) {
                LoadState.FAILED -> showGradeLoadError(true)
                else -> showGradeLoadError(false)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // refreshUser runs on the IO dispatcher, and checkMessageError below runs right away
        // without waiting for the refresh to finish.
        lifecycleScope.launch(Dispatchers.IO) {
            personalizedHearingTestViewModel.refreshUser()
        }
        checkMessageError()
    }

    abstract fun checkMessageError()
    abstract fun updateHeaderTestDate(view: View, dateDescription: String)

    private fun showGradeLoadError(show: Boolean) {
        val view = requireView()
        if (show) {
            Utils.showErrorView(view, R.string.ht_wrong_no_calculate)
        } else {
            Utils.hideErrorView(view)
        }
    }

    /**
     * A null date, for example before any test has been taken, yields the no-tests text instead of
     * a formatted date.
     */
    private fun getDateDescription(date: Date?): String {
        return if (date != null) {
            getString(R.string.ht_based_on_test_taken_format, date.formatDefaultDate())
        } else {
            getString(R.string.ht_no_tests_yet)
        }
    }

    protected fun setHeaderErrorMessage(errorMessage: String?) {
        val activity = requireActivity()
        // Looks the view up in the activity, not the fragment, so nothing happens if the activity
        // layout lacks it. A null message clears the text and hides the view.
        val textView = activity.findViewById<TextView>(R.id.headerErrorTv)
        textView?.run {
            this.text = errorMessage ?: ""
            this.visibility = if (errorMessage != null) View.VISIBLE else View.GONE
        }
    }
}
