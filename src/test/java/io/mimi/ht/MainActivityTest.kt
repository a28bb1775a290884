/*
 * Robolectric tests of the main screen, with the de-AT region as the default. That region shows a
 * bottom bar with a partner tab, while de-DE shows none. The partner card signs in and opens the
 * test flow when online, but shows an error dialog offline. Contact rows open a web page or the
 * dialer. content and nav read from the most recently opened main activity, so openMain must run
 * before either is read.
 */
package io.mimi.ht

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RobolectricTestRunner
import com.google.android.material.bottomnavigation.BottomNavigationView
import io.mimi.sdk.core.MimiCore
import io.mimi.sdk.hearingtest.MimiHearingTestFragment
import io.mimi.sdk.testflow.activity.TestFlowActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "de-rAT")
class MainActivityTest {
    @Before
    fun setUp() = resetSingletons()

    private lateinit var main: MainActivity
    private val content get() = main.supportFragmentManager.findFragmentById(R.id.mainContent)
    private val nav get() = main.findViewById<BottomNavigationView>(R.id.bottomNavigation)

    private fun openMain() {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
    }

    private fun openPartnerPage(): PartnerFragment {
        openMain()
        // Selecting the tab through the bar replaces the main content fragment; idle lets that
        // transaction commit.
        nav.selectedItemId = R.id.navigation_partner
        idle()
        return content as PartnerFragment
    }

    @Test
    fun partnerRegionHasBottomBar() {
        openMain()
        assertEquals(View.VISIBLE, nav.visibility)
        assertTrue(content is MimiHearingTestFragment)
        assertTrue(main.supportActionBar!!.isShowing)
        nav.selectedItemId = R.id.navigation_partner; idle()
        assertEquals(View.VISIBLE, (content as PartnerFragment).requireView().findViewById<View>(R.id.contactArea).visibility)
        // the hearing test's onboarding screen left with its container
        assertEquals(listOf(content), main.supportFragmentManager.fragments)
    }

    /**
     * The method-level config overrides the class's de-rAT region for this test only.
     */
    @Test
    @Config(qualifiers = "de-rDE")
    fun otherRegionHasNoBottomBar() {
        openMain()
        assertEquals(View.GONE, nav.visibility)
        assertTrue(content is MimiHearingTestFragment)
    }

    @Test
    fun offlineShowsErrorAndReenablesButton() {
        val button = openPartnerPage().requireView().findViewById<Button>(R.id.testCardButton)
        // With no active network, the tap must disable the button, show the start-test error and
        // start no activity until the dialog is dismissed.
        shadowOf(main.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        button.performClick(); idle()
        assertFalse(button.isEnabled)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(main.getString(R.string.profile_state_onboarding_error_start_test_message),
            dialog.findViewById<TextView>(android.R.id.message).text.toString())
        dialog.dismiss(); idle()
        assertTrue(button.isEnabled)
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun onlineSignsInStartsTestAndFinishedTestShowsHearingTest() {
        val button = openPartnerPage().requireView().findViewById<Button>(R.id.testCardButton)
        // No user exists before the tap, so the test shows that the tap itself signs in.
        assertNull(MimiCore.userController.mimiUser)
        button.performClick()
        var started: Intent? = null
        // Sign-in and the start happen asynchronously. The loop drains the looper and sleeps 10 ms
        // between tries, for up to 300 tries.
        for (i in 0 until 300) {
            idle()
            started = shadowOf(main).nextStartedActivity ?: run { Thread.sleep(10); null }
            if (started != null) break
        }
        assertEquals(TestFlowActivity::class.java.name, started!!.component?.className)
        assertNotNull(MimiCore.userController.mimiUser)
        // Returning RESULT_OK from the test flow must select the hearing-test tab and show its
        // fragment.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, null); idle()
        assertEquals(R.id.navigation_hearing_test, nav.selectedItemId)
        assertTrue(content is MimiHearingTestFragment)
    }

    @Test
    fun contactsOpenUrlOrDialer() {
        val list = openPartnerPage().requireView().findViewById<RecyclerView>(R.id.contactList)
        // Measuring and laying out by hand makes the list bind view holders. The list is 4000 px
        // wide and at most 1000 px tall, and rows 0 and 3 must fit within that height.
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 4000, list.measuredHeight)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Row 0 must open the stores URL with ACTION_VIEW; row 3 must open the dialer on the
        // configured number.
        shadowOf(main).nextStartedActivity.let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("https://example.com/at/stores", it.dataString)
        }
        list.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        shadowOf(main).nextStartedActivity.let {
            assertEquals(Intent.ACTION_DIAL, it.action)
            assertEquals("tel:" + main.getString(R.string.neuroth_call_number), it.dataString)
        }
    }
}
