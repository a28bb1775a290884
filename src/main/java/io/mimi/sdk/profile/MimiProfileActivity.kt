package io.mimi.sdk.profile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import io.mimi.sdk.ux.util.UiUtils
import io.mimi.sdk.ux.util.applyThemeFromIntent
import io.mimi.sdk.ux.util.intentWithTheme

/**
 * Shows MimiProfileFragment full screen, with a close button.
 */
class MimiProfileActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applied before setContentView so the layout is inflated with the theme of the launching intent.
        applyThemeFromIntent()
        setContentView(R.layout.activity_mimi_profile)
        with(UiUtils) {
            findViewById<ImageView>(R.id.closeView).onClick(::finish)
        }
    }

    companion object {

        /**
         * Carries the theme of [activity]; onCreate applies it.
         */
        fun intent(activity: Activity): Intent =
            activity.intentWithTheme(MimiProfileActivity::class)
    }
}
