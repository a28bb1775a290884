/*
 * Shows the splash screen with an optional partner logo and waits until MimiCore reports started.
 * It then opens the main screen if the privacy policy was accepted, or the consent screen
 * otherwise, and finishes itself.
 */
package io.mimi.ht

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import io.mimi.ht.privacypolicy.HasAcceptedPrivacyPolicyUseCase
import io.mimi.ht.privacypolicy.PrivacyPolicyConsentActivity

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashScreenActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        setContentView(R.layout.activity_splash_screen)

        // 0 means the partner has no logo.
        val partnerLogo = PartnerHelper.getInstance(this).getPartnerLogo()
        if (partnerLogo != 0) {
            findViewById<ImageView>(R.id.partnerLogoIv).apply {
                setImageResource(partnerLogo)
                visibility = View.VISIBLE
            }
        }

        lifecycleScope.launch {
            // Polls every 50 ms. The loop runs in the activity's lifecycle scope, so it stops if
            // the activity is destroyed before the core starts.
            while (!(application as HearingTestApplication).isMimiCoreStarted) {
                delay(50)
            }
            if (HasAcceptedPrivacyPolicyUseCase(this@SplashScreenActivity).invoke()) {
                startActivity(Intent(this@SplashScreenActivity, MainActivity::class.java))
            } else {
                PrivacyPolicyConsentActivity.startActivity(this@SplashScreenActivity)
            }
            // Finishes after either start, so going back from the next screen does not return
            // here.
            finish()
        }
    }

    companion object {
        fun startActivity(context: Context) =
            context.startActivity(Intent(context, SplashScreenActivity::class.java))
    }
}
