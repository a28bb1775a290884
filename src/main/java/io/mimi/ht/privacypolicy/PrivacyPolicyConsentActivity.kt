/*
 * Shows a consent screen where the user must accept the privacy policy and the terms of use before
 * moving on. Taps on each row's container, its checkbox or its body text toggle a flag in the view
 * model, while links in the body text open the matching legal dialog. Collectors mirror the view
 * model's flows into checkbox state, row outline and the Next button's enabled state. Next runs
 * AcceptPrivacyPolicyUseCase, opens MainActivity and closes this screen. If the core isn't started
 * yet, the user is sent to the splash screen instead.
 */
package io.mimi.ht.privacypolicy

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import io.mimi.ht.HearingTestApplication
import io.mimi.ht.MainActivity
import io.mimi.ht.R
import io.mimi.ht.ShowLegalDialogsUseCase
import io.mimi.ht.SplashScreenActivity
import io.mimi.sdk.ux.widget.StyledTextView
import kotlinx.coroutines.launch

class PrivacyPolicyConsentActivity : AppCompatActivity() {

    // Attach view model
    internal val viewModel: PrivacyPolicyConsentActivityViewModel by viewModels()

    /**
     * Built with this activity at construction time but only used from link clicks, which can only
     * happen after onCreate has set up the views.
     */
    private val showLegalDialogsUseCase = ShowLegalDialogsUseCase(this)

    //////////////////////////////////////////////////////////////////////
    //                       Lifecycle methods                          //
    //////////////////////////////////////////////////////////////////////

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContentView; finish() only schedules teardown, so the setup steps below
        // still execute on this instance after a redirect.
        ensureMimiCoreIsStarted()
        setContentView(R.layout.activity_privacy_policy_consent)

        setupView()
        setupInteractionListeners()
        setupObservers()
    }

    //////////////////////////////////////////////////////////////////////
    //                           Initialization                         //
    //////////////////////////////////////////////////////////////////////

    private fun ensureMimiCoreIsStarted() {
        // The application object is cast to HearingTestApplication; its isMimiCoreStarted flag
        // decides whether this screen may be shown.
        if (!(application as HearingTestApplication).isMimiCoreStarted) {
            SplashScreenActivity.startActivity(this)
            finish()
        }
    }

    //////////////////////////////////////////////////////////////////////
    //                             Setup UI                             //
    //////////////////////////////////////////////////////////////////////

    private fun setupView() {
        // Privacy policy
        findViewById<StyledTextView>(R.id.acceptPrivacyPolicyTv).apply {
            // The link part of the string, coloured from the theme attribute, opens the privacy
            // policy dialog, while a tap anywhere else on the text toggles consent, matching the
            // row and checkbox behaviour.
            StyledTextViewController.attach(
                this,
                R.string.signup_consent_item_privacy_body,
                R.attr.mimiLinkTextColor,
                object : StyledTextViewOnClickListener {
                    override fun onLinkClick() {
                        showLegalDialogsUseCase.showPrivacyPolicy()
                    }

                    override fun onTextClick() {
                        viewModel.togglePrivacyPolicyConsent()
                    }
                }
            )
        }

        // Terms of use
        findViewById<StyledTextView>(R.id.acceptTermsOfUseTv).apply {
            // Same wiring as the privacy row, but the link opens the terms of use and text taps
            // toggle the terms consent.
            StyledTextViewController.attach(
                this,
                R.string.onboarding_consent_item_terms_body,
                R.attr.mimiLinkTextColor,
                object : StyledTextViewOnClickListener {
                    override fun onLinkClick() {
                        showLegalDialogsUseCase.showTermsOfUse()
                    }

                    override fun onTextClick() {
                        viewModel.toggleTermsOfUseConsent()
                    }
                }
            )
        }
    }

    /**
     * Each consent has two tap targets, the row container and its checkbox, and both call the same
     * toggle; the checkbox flips itself on click, but the collector then overwrites isChecked with
     * the view model's value, so the view model stays the single source of truth.
     */
    private fun setupInteractionListeners() {
        // Privacy policy
        findViewById<ConstraintLayout>(R.id.acceptPrivacyPolicyContainer).setOnClickListener {
            viewModel.togglePrivacyPolicyConsent()
        }
        findViewById<CheckBox>(R.id.acceptPrivacyPolicyCheckbox).setOnClickListener {
            viewModel.togglePrivacyPolicyConsent()
        }

        // Terms & conditions
        findViewById<ConstraintLayout>(R.id.acceptTermsOfUseContainer).setOnClickListener {
            viewModel.toggleTermsOfUseConsent()
        }
        findViewById<CheckBox>(R.id.acceptTermsOfUseCheckbox).setOnClickListener {
            viewModel.toggleTermsOfUseConsent()
        }

        // Continue button
        findViewById<Button>(R.id.nextBtn).setOnClickListener { onNextClicked() }
    }

    //////////////////////////////////////////////////////////////////////
    //                           Data binding                           //
    //////////////////////////////////////////////////////////////////////

    private fun setupObservers() {
        // repeatOnLifecycle cancels the collectors when the activity stops and relaunches them on
        // start, so views are only updated while visible and the latest value is reapplied on
        // return.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Each flow gets its own child coroutine because collect suspends indefinitely and
                // would otherwise block the collectors after it.
                launch {
                    viewModel.isPrivacyPolicyAccepted.collect { isAccepted ->
                        findViewById<CheckBox>(R.id.acceptPrivacyPolicyCheckbox).apply {
                            isChecked = isAccepted
                        }
                        findViewById<ConstraintLayout>(R.id.acceptPrivacyPolicyContainer).apply {
                            setSelectableButtonOutline(this, isAccepted)
                        }
                    }
                }

                launch {
                    viewModel.isTermsOfUseAccepted.collect { isAccepted ->
                        findViewById<CheckBox>(R.id.acceptTermsOfUseCheckbox).apply {
                            isChecked = isAccepted
                        }
                        findViewById<ConstraintLayout>(R.id.acceptTermsOfUseContainer).apply {
                            setSelectableButtonOutline(this, isAccepted)
                        }
                    }
                }

                // Next is enabled exactly when allAccepted emits true.
                launch {
                    viewModel.allAccepted.collect { isAccepted ->
                        findViewById<Button>(R.id.nextBtn).isEnabled = isAccepted
                    }
                }
            }
        }
    }

    //////////////////////////////////////////////////////////////////////
    //                               Utils                              //
    //////////////////////////////////////////////////////////////////////

    // Set selectable_button_outline_selected or selectable_button_outline_unselected depending on {isSelected}
    internal fun setSelectableButtonOutline(view: View, isSelected: Boolean) {
        // Swaps the row background so the outline reflects its consent state, selected when true
        // and unselected when false.
        view.setBackgroundResource(
            if (isSelected)
                R.drawable.selectable_button_outline_selected
            else
                R.drawable.selectable_button_outline_unselected
        )
    }

    //////////////////////////////////////////////////////////////////////
    //                           Interactions                           //
    //////////////////////////////////////////////////////////////////////

    private fun onNextClicked() {
        // Disabled first so a second tap before the activity finishes can't run the use case or
        // start MainActivity twice.
        findViewById<Button>(R.id.nextBtn).isEnabled = false

        AcceptPrivacyPolicyUseCase(this).invoke()
        startMainActivity()
        // Removes the consent screen from the back stack, so Back from MainActivity does not
        // return here.
        finish()
    }

    private fun startMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
    }

    //////////////////////////////////////////////////////////////////////
    //                             Navigation                           //
    //////////////////////////////////////////////////////////////////////

    companion object {
        /**
         * Explicit intent for this activity; startActivity below launches it from any given
         * context.
         */
        fun intent(packageContext: Context) =
            Intent(packageContext, PrivacyPolicyConsentActivity::class.java)

        fun startActivity(packageContext: Context) =
            packageContext.startActivity(intent(packageContext))
    }
}
