/*
 * Hosts HearingTestResultFragment in a plain activity after an MT result of 40 dB in both ears. It
 * expects the grade title "Average" with the personalization toggle and the card scroll view on
 * screen.
 */
package io.mimi.sdk.hearingtest.result

import android.graphics.Rect
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import io.mimi.sdk.hearingtest.mt
import io.mimi.sdk.hearingtest.settle
import io.mimi.sdk.hearingtest.userWith
import io.mimi.sdk.profile.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HearingTestResultFragmentTest {

    @Test
    fun showsTheGradeAboveTheToggleAndCards() {
        userWith(mt(40.0))
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, HearingTestResultFragment()).commitNow()
        settle()
        assertEquals("Average", activity.findViewById<TextView>(R.id.titleTv).text.toString())
        // getGlobalVisibleRect returns true when any part of the view is visible, so this checks
        // that neither view was laid out off screen.
        for (id in listOf(R.id.personalizationSwitch, R.id.scrollView)) assertTrue(activity.findViewById<View>(id).getGlobalVisibleRect(Rect()))
    }
}
