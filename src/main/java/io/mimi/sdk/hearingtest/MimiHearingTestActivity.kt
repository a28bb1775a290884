/*
 * Hosts the hearing test in its own themed activity: it reads the theme from the launching intent,
 * inflates the layout, and finishes when the close view is tapped.
 */
package io.mimi.sdk.hearingtest

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import io.mimi.sdk.profile.R
import io.mimi.sdk.ux.util.UiUtils
import io.mimi.sdk.ux.util.applyThemeFromIntent
import io.mimi.sdk.ux.util.intentWithTheme

class MimiHearingTestActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContentView, so any theme it sets is in place when the layout inflates.
        applyThemeFromIntent()
        setContentView(R.layout.activity_mimi_hearing_test)
        with(UiUtils) {
            findViewById<ImageView>(R.id.closeView).onClick(::finish)
        }
    }

    companion object {

        /**
         * Builds the intent that carries the theme read back in onCreate.
         */
        fun intent(activity: Activity): Intent =
            activity.intentWithTheme(MimiHearingTestActivity::class)
    }
}
