/*
 * Renders the profile's personalization screen: the hearing grade, account and sign-up cards, the
 * last test date, the email and a reset/log-out entry. onCreateView inflates the main layout and
 * places the cards layout inside it. onActivityCreated then wires tap handlers, observes
 * PersonalizationViewModel LiveData to keep the views in sync, and finally runs onCreateExtra to
 * bind the processing controls. Views are fetched by id through getters on every access, so they
 * are usable only while the fragment's view exists. The refreshUser flag is set whenever an
 * account-changing flow is opened, and the next onResume then triggers one viewModel.refreshUser.
 */
package io.mimi.sdk.profile.personalization

import android.content.ActivityNotFoundException
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.ToggleButton

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope

import com.airbnb.lottie.LottieAnimationView

import io.mimi.sdk.authflow.AuthFlow
import io.mimi.sdk.common.BrowserTab
import io.mimi.sdk.common.Card
import io.mimi.sdk.common.colorImage
import io.mimi.sdk.common.startTestFlow
import io.mimi.sdk.core.MimiCore
import io.mimi.sdk.core.model.MimiUser
import io.mimi.sdk.core.util.Log
import io.mimi.sdk.hearingtest.MimiHearingTestFragment
import io.mimi.sdk.hearingtest.result.HearingGrade
import io.mimi.sdk.hearingtest.result.HearingGradesDialogFragment
import io.mimi.sdk.profile.R
import io.mimi.sdk.profile.base.BaseHolyProfileFragment
import io.mimi.sdk.ux.util.UiUtils
import io.mimi.sdk.ux.util.gmailIntent

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.launch

/**
 * Open so subclasses can swap the layouts, the view model, onCreateExtra and updateDisplayMode
 * while keeping this wiring.
 */
open class PersonalizationProfileFragment : BaseHolyProfileFragment(0) {
    private val log by Log

    /**
     * Protected and open, so a subclass can supply its own PersonalizationViewModel source; every
     * observer below reads from this property.
     */
    protected open val viewModel by viewModels<PersonalizationViewModel>()

    // Scoped to the store owner provided by ProcessingViewModel rather than to this fragment
    private val processingViewModel by viewModels<ProcessingViewModel>({ ProcessingViewModel.owner })

    open val layoutId: Int = R.layout.fragment_profile_personalization

    /**
     * Lazy, so the dimension is read on first access rather than at construction, when the
     * fragment has no context to resolve resources from.
     */
    protected val expandedHeaderHeight: Int by lazy {
        resources.getDimensionPixelSize(R.dimen.personalization_header_height)
    }

    override val lastCardOffset = -1

    override val holyBottomPadding = 90

    protected open val layoutWithCardsId: Int = R.layout.include_cards_personalization

    /**
     * Formats dates as two-digit day, two-digit month and four-digit year separated by dots, using
     * the device's default locale.
     */
    private val dateFormatter = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())

    /**
     * Starts true so the first onResume refreshes the user. It is set true again before opening
     * account management or sign-up, so the user is reloaded on return.
     */
    private var refreshUser = true

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        hearingTestGradeCard.onTapT {
            showGrades()
        }

        verifyEmailCard.onTapT {
            verifyEmail()
        }

        logInBtn.onTapT {
            startAuthFlow()
        }

        registerLogInBtn.onTapT {
            startAuthFlow()
        }

        signupCardBtn.onTapT {
            startSignUpFlow()
        }

        registerSignUpBtn.onTapT {
            startSignUpFlow()
        }

        infoIv.onTapT {
            showDisclaimer(requireContext())
        }

        renewTestBtn.onTapT {
            startTestFlow()
        }

        testEarsBtn.onTapT {
            startTestFlow()
        }

        manageAccountBtn.onTapT {
            // The flag is set before the browser tab opens, so returning to this fragment passes
            // through onResume and refetches any account changes.
            refreshUser = true
            BrowserTab.open(requireContext(), MimiCore.userController.manageAccountUrl())
        }

        disclaimerIv.onTapT {
            showDisclaimer(requireContext())
        }

        logOutCard.onTapT {
            // With no user loaded the tap does nothing; otherwise a confirmation dialog opens.
            viewModel.user.value?.let(::logOut)
        }

        viewModel.cards.observe(viewLifecycleOwner, Observer<List<Card>> { cards ->
            setDisplayedCards(cards)
        })

        viewModel.grade.observe(viewLifecycleOwner, Observer<HearingGrade?> {
            updateForHearingGrade(it)
        })

        // The pair holds an optional name and a string resource id; the resource is shown only
        // when the name is null.
        viewModel.titleInHeader.observe(viewLifecycleOwner) { (name, fallback) ->
            titleTv.text = name ?: getString(fallback)
        }

        viewModel.yearOfBirth.observe(viewLifecycleOwner) {
            yearOfBirth.text = it?.toString() ?: ""
        }

        viewModel.lastTestDateLiveData.observe(viewLifecycleOwner, Observer<Date?> {
            updateLastTestDate(it)
        })

        // A null user shows "-" as the email, an empty label and no icon, since resource 0 clears
        // the image. A verified non-anonymous user gets the reset-user label and sign-out icon;
        // any other user gets the anonymous label and an X icon.
        viewModel.user.observe(viewLifecycleOwner, Observer<MimiUser?> { user ->
            emailView.text = user?.email ?: "-"
            logOutBtn.text = if (user != null) {
                val resource = if (user.showLogout()) R.string.action_reset_user else R.string.action_reset_anon
                getString(resource)
            } else {
                ""
            }
            logOutIcon.setImageResource(if (user != null) {
                if (user.showLogout()) R.drawable.ic_btn_sign_out else R.drawable.ic_btn_x
            } else {
                0
            })
        })

        // Runs last, after every observer is registered, so subclass overrides can rely on that
        // wiring.
        onCreateExtra()
    }

    override fun startSignUpFlow() {
        // Set before the dialog opens, so the next onResume fetches the user who may have just
        // signed up.
        refreshUser = true
        AuthFlow.showSignUpDialog(requireActivity())
        expandAndScrollToTop()
    }

    override fun onResume() {
        super.onResume()

        // The flag is cleared before launching, so repeated resumes start no further refresh until
        // a flow sets it again. The coroutine is tied to the fragment's lifecycleScope.
        if (refreshUser) {
            refreshUser = false
            lifecycleScope.launch {
                viewModel.refreshUser()
            }
        }
    }

    protected open fun onCreateExtra() {
        val snack = coordinatorLayout.personalizationErrorSnack(false)
        // The enableHolyView and setLinesProgress callbacks let the processing binding drive this
        // screen's visuals.
        bindProcessingViewModel(this, processingViewModel, personalizationSwitch,
            personalizationSeekBar, snack, ::enableHolyView, ::setLinesProgress)
    }

    private fun verifyEmail() {
        lifecycleScope.launch {
            // The mail app opens only when the view model reports a pending verification. If no
            // activity can handle the intent, a warning is logged instead of crashing.
            if (viewModel.userHasPendingVerification()) {
                try {
                    startActivity(gmailIntent(requireContext()))
                } catch (ex: ActivityNotFoundException) {
                    log.w("Could not open GMail app", ex)
                }
            }
        }
    }

    private fun updateForHearingGrade(grade: HearingGrade?) {
        gradeDescriptionTv.setText(grade?.description ?: R.string.ht_test_your_ears_to_learn)
        gradeNameTv.setText(grade?.title ?: R.string.ht_no_grade)
        // The warning stays visible only for IMPAIRED; a null grade hides it too.
        UiUtils.setGone(impairedWarningView, grade != HearingGrade.IMPAIRED)

        // Both views are nullable lookups because a layout may lack them; missing ones are simply
        // not recoloured.
        headerBgImage?.let { colorImage(grade, it, "CHANGECOLORBubblePath") }
        iconIv?.let { colorImage(grade, it, "COLORCHANGEBubble") }

        val everyGrade = mapOf(
            HearingGrade.IMPAIRED to impairedGradeView,
            HearingGrade.LIMITED to limitedGradeView,
            HearingGrade.AVERAGE to averageGradeView,
            HearingGrade.GOOD to goodGradeView,
            HearingGrade.EXCELLENT to excellentGradeView
        )
        // For each of the five grade views, the one matching the current grade shows its selected
        // animation and the rest show the default. With a null grade, all five show the default.
        everyGrade.forEach { (gradeItem, view) ->
            val defaultIv: LottieAnimationView = view.findViewById(R.id.defaultIv)
            colorImage(gradeItem, defaultIv, "COLORCHANGEBubbleUnselected")
            UiUtils.setGone(defaultIv, gradeItem == grade)

            val selectedIv: LottieAnimationView = view.findViewById(R.id.selectedIv)
            UiUtils.setGone(selectedIv, gradeItem != grade)
            colorImage(gradeItem, selectedIv, "COLORCHANGEBubble")
            colorImage(gradeItem, selectedIv, "COLORCHANGEBackdrop")
        }

        // The grade is reported as loaded only after every grade view has been updated.
        viewModel.updateHearingGradeState(PersonalizationViewModel.LoadState.LOADED)
    }

    private fun updateLastTestDate(date: Date?) {
        // A null date falls back to the empty-state string instead of a formatted date.
        val formatted = if (date != null) {
            dateFormatter.format(date)
        } else {
            getString(R.string.profile_state_personalize_card_hearingid_lasttest_empty)
        }
        lastTestTextView.text = formatted
    }

    private fun logOut(usr: MimiUser): AlertDialog {
        val builder = AlertDialog.Builder(requireContext(), R.style.Dialog_Mimi)
        // The dialog text follows the same showLogout rule as the button label, so the dialog
        // matches what the user tapped.
        val (title, message) = if (usr.showLogout()) {
            Pair(R.string.action_reset_user_confirmation_title,
                R.string.action_reset_user_confirmation_message)
        } else {
            Pair(R.string.action_reset_anon_confirmation_title,
                R.string.action_reset_anon_confirmation_message)
        }
        builder.setTitle(title)
        builder.setMessage(message)

        // Reuses the on-screen label as the confirm text. Confirming resets the hearing ID and
        // then lets updateDisplayMode adjust the screen.
        builder.setPositiveButton(logOutBtn.text, { _, _ ->
            viewModel.resetHearingId()
            updateDisplayMode()
        })
        builder.setNegativeButton(R.string.generic_action_cancel, null)

        // The shown dialog is returned, but the tap handler discards it.
        return builder.show()
    }

    private fun showGrades() {
        // The current grade may be null, in which case the dialog receives null.
        HearingGradesDialogFragment.instance(viewModel.grade.value,
            MimiHearingTestFragment.showHearingTipsButton).show(parentFragmentManager, null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(layoutId, container, false).also {
            // The cards layout is attached into cardsLayout of the freshly inflated root, then the
            // root goes to the onCreateViewExtra hook.
            inflater.inflate(layoutWithCardsId, it.findViewById<ViewGroup>(R.id.cardsLayout), true)
            onCreateViewExtra(it)
        }

    /** Shows the cards of the list in layoutWithCardsId and hides the others. */
    protected fun setDisplayedCards(cards: List<Card>) {
        // Walks every Card value and hides each one not in the list. Cards whose layout is absent
        // from the view are skipped, and before the view exists nothing happens.
        Card.values().forEach { card -> view?.findViewById<View>(card.layoutId)?.let { UiUtils.setGone(it, card !in cards) } }
    }

    /**
     * Called after the hearing ID was reset. MimiProfileFragment already swaps this screen for onboarding when
     * the user goes; screens in other containers override this.
     */
    open fun updateDisplayMode() {}

    /**
     * Each call looks the view up again and throws through requireView if the fragment has no
     * view.
     */
    private fun <T : View> find(id: Int): T = requireView().findViewById(id)
    private val hearingTestGradeCard: View get() = find(R.id.hearingTestGradeCard)
    private val verifyEmailCard: View get() = find(R.id.verifyEmailCard)
    private val logInBtn: View get() = find(R.id.logInBtn)
    private val registerLogInBtn: View get() = find(R.id.registerLogInBtn)
    private val signupCardBtn: View get() = find(R.id.signupCardBtn)
    private val registerSignUpBtn: View get() = find(R.id.registerSignUpBtn)
    private val infoIv: View get() = find(R.id.infoIv)
    private val renewTestBtn: View get() = find(R.id.renewTestBtn)
    private val testEarsBtn: View get() = find(R.id.testEarsBtn)
    private val manageAccountBtn: View get() = find(R.id.manageAccountBtn)
    private val disclaimerIv: View get() = find(R.id.disclaimerIv)
    private val logOutCard: View get() = find(R.id.logOutCard)
    private val titleTv: TextView get() = find(R.id.titleTv)
    private val yearOfBirth: TextView get() = find(R.id.yearOfBirth)
    private val emailView: TextView get() = find(R.id.emailView)
    private val logOutBtn: TextView get() = find(R.id.logOutBtn)
    private val logOutIcon: ImageView get() = find(R.id.logOutIcon)
    private val coordinatorLayout: View get() = find(R.id.coordinatorLayout)
    private val personalizationSwitch: ToggleButton get() = find(R.id.personalizationSwitch)
    private val personalizationSeekBar: SeekBar get() = find(R.id.personalizationSeekBar)
    private val gradeDescriptionTv: TextView get() = find(R.id.gradeDescriptionTv)
    private val gradeNameTv: TextView get() = find(R.id.gradeNameTv)
    private val impairedWarningView: View get() = find(R.id.impairedWarningView)
    /**
     * These two skip find and return null when the layout lacks the id, which
     * updateForHearingGrade checks for.
     */
    private val headerBgImage: LottieAnimationView? get() = requireView().findViewById(R.id.headerBgImage)
    private val iconIv: LottieAnimationView? get() = requireView().findViewById(R.id.iconIv)
    private val impairedGradeView: View get() = find(R.id.impairedGradeView)
    private val limitedGradeView: View get() = find(R.id.limitedGradeView)
    private val averageGradeView: View get() = find(R.id.averageGradeView)
    private val goodGradeView: View get() = find(R.id.goodGradeView)
    private val excellentGradeView: View get() = find(R.id.excellentGradeView)
    private val lastTestTextView: TextView get() = find(R.id.lastTestTextView)
}

/**
 * True only for a non-anonymous user whose verified flag is exactly true; a null verified counts
 * as false.
 */
private fun MimiUser.showLogout(): Boolean = !anonymous && verified == true
