/*
 * Hosts the hearing test in one content container, optionally with a bottom bar that switches
 * between the test and a partner screen. Partner branding, meaning the toolbar logo and whether
 * the bar is shown, comes from PartnerHelper. When the partner screen reports a finished test, the
 * bar's selection is moved back to the test item, which goes through the same selection listener
 * as a tap.
 */
package io.mimi.ht

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.google.android.material.bottomnavigation.BottomNavigationView

import io.mimi.sdk.hearingtest.MimiHearingTestFragment

class MainActivity : AppCompatActivity(), PartnerFragment.OnPartnerFragmentListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Also reaches a PartnerFragment that the fragment manager restores.
        supportFragmentManager.addFragmentOnAttachListener { _, fragment ->
            if (fragment is PartnerFragment) fragment.setOnPartnerFragmentListener(this)
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val partnerHelper = PartnerHelper.getInstance(this)
        supportActionBar?.apply {
            setDisplayShowTitleEnabled(false)
            setDisplayShowHomeEnabled(true)
            setDisplayUseLogoEnabled(true)
            setLogo(partnerHelper.getToolbarLogo())
        }

        // Only on a fresh start: after recreation the fragment manager brings back the shown
        // fragment, so adding one here would stack a second.
        if (savedInstanceState == null) {
            showFragment(MimiHearingTestFragment())
        }

        findViewById<BottomNavigationView>(R.id.bottomNavigation).apply {
            if (partnerHelper.requiresBottomBar()) {
                setOnItemSelectedListener { item ->
                    showFragment(if (item.itemId == R.id.navigation_partner) PartnerFragment() else MimiHearingTestFragment())
                    true
                }
            } else {
                visibility = View.GONE
            }
        }
    }

    private fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.mainContent, fragment).commit()
    }

    override fun onHearingTestFinishedToEnd() {
        findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.navigation_hearing_test
    }
}
