/*
 * Shows PersonalizationResultsBottomDialogFragment in a plain AppCompatActivity. It checks which
 * grade title appears for a given score and that the close button removes the fragment.
 */
package io.mimi.sdk.testflow.results

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import org.robolectric.RobolectricTestRunner
import io.mimi.sdk.hearingtest.personalized.HearingGrade
import io.mimi.sdk.testflow.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PersonalizationResultsBottomDialogFragmentTest {

    @Test
    fun sheetShowsTheGradeOfTheScoreAndCloses() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is set before setup() creates the activity, so the sheet's views inflate with
        // Theme_Mimi.
        controller.get().setTheme(R.style.Theme_Mimi)
        val activity = controller.setup().get()
        // A score of 4 must give HearingGrade.LIMITED's MT title.
        PersonalizationResultsBottomDialogFragment.instance(4).show(activity.supportFragmentManager, "sheet")
        shadowOf(Looper.getMainLooper()).idle()

        val sheet = activity.supportFragmentManager.findFragmentByTag("sheet")!!
        assertEquals(activity.getString(HearingGrade.LIMITED.mtTitle),
            sheet.requireView().findViewById<TextView>(R.id.gradeTitleTv).text.toString())
        // Closing removes the fragment, so looking it up by its tag returns null.
        sheet.requireView().findViewById<android.view.View>(R.id.closeBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("sheet"))
    }
}
