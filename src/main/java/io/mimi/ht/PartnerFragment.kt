/*
 * Shows the partner screen: a hearing-test card that signs the user in (anonymously if no user
 * exists) and launches TestFlowActivity for a result, plus extra cards that depend on the partner
 * type and locale. The Neuroth partner gets a magazine card and a horizontal contact list, and
 * German locales see a world hearing day card until a fixed end date. A coroutine scope is created
 * in onViewCreated and cancelled in onDestroyView, so authentication can only be launched while
 * the view exists. The listener must be set before a test returns successfully.
 */
package io.mimi.ht

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.mimi.ht.model.PartnerContact
import io.mimi.sdk.common.BrowserTab
import io.mimi.sdk.core.MimiCore
import io.mimi.sdk.testflow.activity.TestFlowActivity

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * Implements the contact adapter's listener, so taps on contact cards arrive in
 * onListFragmentInteraction.
 */
class PartnerFragment : Fragment(), PartnerContactRecyclerViewAdapter.OnContactListFragmentInteractionListener {
    /**
     * Parent job of defaultScope. Cancelling it in onDestroyView stops any anonymous
     * authentication still pending, so its block never runs against a destroyed view.
     */
    private lateinit var defaultJob: Job
    private lateinit var defaultScope: CoroutineScope
    /**
     * This is lateinit, so a RESULT_OK from the test flow before setOnPartnerFragmentListener is
     * called throws UninitializedPropertyAccessException.
     */
    private lateinit var partnerListener: OnPartnerFragmentListener
    /**
     * Request code that onActivityResult compares against to recognise the test flow's result.
     */
    val START_TEST_REQUEST = 7

    fun setOnPartnerFragmentListener(callback: OnPartnerFragmentListener) {
        partnerListener = callback
    }

    interface OnPartnerFragmentListener {
        fun onHearingTestFinishedToEnd()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.partner_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A new Job is made for each view, because a cancelled Job cannot start new children, and
        // a recreated view would otherwise get a dead scope.
        defaultJob = Job()
        defaultScope = CoroutineScope(Dispatchers.Default + defaultJob)

        context?.let {
            // The button disables itself at once to block repeated taps. It is enabled again
            // either by the offline error dialog's callback or in onActivityResult.
            requireView().findViewById<Button>(R.id.testCardButton).setOnClickListener { button ->
                button.isEnabled = false
                Analytics.getInstance(it).track("partner_hearingtest_card_clicked")

                authenticateUserAndStart()
            }
            if (PartnerHelper.getInstance(it).partnerType == PartnerType.Neuroth) {
                initNeuroth(it)
            }

            // Runs after the Neuroth setup, so when both apply, the world hearing day texts
            // replace the Neuroth article title on the shared magazine views.
            // Shows announcements to all German customers during that time. It does not
            // determine if the user even cares for hearing health.
            if (countryFromLocale(it) == "DE" && isCurrentDateBefore(WORLD_HEARING_DAY_CARD_END_DATE)) {
                initWorldHearingDay(it)
            }
        }
    }

    private fun initNeuroth(context: Context) {
        initMagazineCard(PartnerType.Neuroth, context)

        requireView().findViewById<LinearLayout>(R.id.contactArea).visibility = View.VISIBLE

        // The list scrolls horizontally, and the adapter gets this fragment as listener, so each
        // contact tap comes back here.
        requireView().findViewById<RecyclerView>(R.id.contactList).let {
            if (it is RecyclerView) {
                it.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                it.adapter = PartnerContactRecyclerViewAdapter(PartnerContact.getContactItems(), this)

                // The dimension arrives in pixels as a float, and toInt truncates it, e.g. 16.7
                // becomes 16.
                val padding = it.resources.getDimension(R.dimen.card_padding_horizontal).toInt()
                it.addItemDecoration(LeftMarginItemDecoration(padding))
            }
        }
    }

    private fun initWorldHearingDay(context: Context) {
        requireView().findViewById<View>(R.id.worldHearingDayCard).visibility = View.VISIBLE
        // This overrides the card's click target. Passing PartnerType.Mimi makes openUrl open the
        // page without sending the magazine analytics event.
        requireView().findViewById<CardView>(R.id.magazineCardView).setOnClickListener {
            openUrl(R.string.url_world_hearing_day, PartnerType.Mimi, context)
        }

        requireView().findViewById<TextView>(R.id.magazineCardTitle).text = getString(R.string.world_hearing_day_card_title)
        requireView().findViewById<TextView>(R.id.magazineArticleTitle).text = getString(R.string.world_hearing_day_card_headline)
        requireView().findViewById<TextView>(R.id.magazineArticleDescription).text = getString(R.string.world_hearing_day_card_desc)

        requireView().findViewById<ImageView>(R.id.magazineArticleImage).setImageResource(R.drawable.world_hearing_day_card_image)
    }

    /**
     * Only Neuroth is accepted and any other type throws, so callers must check the partner type
     * first, as onViewCreated does.
     */
    private fun initMagazineCard(partnerType: PartnerType, context: Context) {
        requireView().findViewById<TextView>(R.id.magazineCardTag).visibility = View.VISIBLE

        requireView().findViewById<View>(R.id.magazineCard).visibility = View.VISIBLE
        when (partnerType) {
            PartnerType.Neuroth -> {
                requireView().findViewById<TextView>(R.id.magazineArticleTitle).text = getString(R.string.neuroth_magazine_article_title)
                requireView().findViewById<View>(R.id.magazineCard).setOnClickListener {
                    openUrl(R.string.url_neuroth_magazine_tips, partnerType, context)
                }
            }
            else -> {
                throw Exception("partnerType=$partnerType but only Neuroth is allowed")
            }
        }
    }

    /**
     * Only Neuroth sends magazine_card_clicked, with the partner name lowercased, e.g. "neuroth".
     * Every type then opens the resolved URL in a browser tab.
     */
    private fun openUrl(magazineUrlId: Int, partnerType: PartnerType, context: Context) {
        val magazineUrl: Uri? = Uri.parse(getString(magazineUrlId))
        magazineUrl?.let {
            val eventProperties = JSONObject()
            when (partnerType) {
                PartnerType.Neuroth -> {
                    eventProperties.put("partner", partnerType.toString().lowercase(Locale.getDefault()))
                    Analytics.getInstance(context).track("magazine_card_clicked", eventProperties)
                }
                else -> Unit
            }
            BrowserTab.open(context, it)
        }
    }

    override fun onDestroyView() {
        // Cancelling the job here means an anonymous login that finishes later cannot call
        // startActivityForResult on a fragment without a view.
        defaultJob.cancel()
        super.onDestroyView()
    }

    fun authenticateUserAndStart() {
        context?.let { context ->
            if (NetworkHelper(context).isConnected) {
                Log.d("PartnerFragment", "Starting TestFlowActivity")

                authenticateUser {
                    startActivityForResult(Intent(context, TestFlowActivity::class.java), START_TEST_REQUEST)
                }
            } else {
                displayErrorDialog(context, getString(R.string.generic_error), getString(R.string.profile_state_onboarding_error_start_test_message)) {
                    requireView().findViewById<Button>(R.id.testCardButton).isEnabled = true
                }
            }
        }
    }

    private fun authenticateUser(block: () -> Unit) {
        // With no user, login runs on the Default dispatcher and block then switches to Main,
        // since starting an activity must happen on the main thread. With an existing user, block
        // runs at once on the calling thread.
        if (MimiCore.userController.mimiUser == null) {
            defaultScope.launch {
                Log.d("PartnerFragment", "No user found. Will authenticate user anonymously.")
                MimiCore.authController.authenticateAnonymously()

                withContext(Dispatchers.Main) {
                    block()
                }
            }
        } else {
            block()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == START_TEST_REQUEST) {
            // The button is enabled again for any result of this request, including cancel, but
            // only RESULT_OK notifies the listener.
            requireView().findViewById<Button>(R.id.testCardButton).isEnabled = true
            if (resultCode == Activity.RESULT_OK) {
                partnerListener.onHearingTestFinishedToEnd()
            }
        }
    }

    /**
     * A null item is ignored. A URL takes priority over a phone number, and the URL string is
     * formatted with the region before opening. An item with neither throws.
     */
    override fun onListFragmentInteraction(item: PartnerContact.PartnerContactItem?) {
        item?.let {
            if (it.hasUrl()) {
                Analytics.getInstance(requireContext()).trackOpeningUrlFromContactCard(it.urlId)
                val url: Uri? = Uri.parse(getString(it.urlId).formatUrlWithRegion(requireContext()))
                url?.let { uri ->
                    BrowserTab.open(requireContext(), uri)
                }
            } else if (it.hasPhoneNumber()) {
                Analytics.getInstance(requireContext()).track("call_card_clicked")
                requireContext().dialNumber(getString(it.phoneId))
            } else {
                throw Exception("The contact item ${getString(it.titleId)} has no URL or phone number")
            }
        }
    }
}
