/*
 * A card fragment whose title tap opens the profile activity. Its switch and seek bar are bound to
 * a ProcessingViewModel shared through ProcessingViewModel.owner.
 */
package io.mimi.sdk.profile.personalization

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.viewModels
import io.mimi.sdk.profile.R
import io.mimi.sdk.profile.base.BaseCardFragment
import io.mimi.sdk.testflow.shared.ThumbColorableSeekBar
import io.mimi.sdk.ux.util.UiUtils.onTap

class PersonalizedProfileCardFragment : BaseCardFragment() {

    override val layoutId = R.layout.fragment_personalized_profile_launcher_card

    /**
     * Scoped to ProcessingViewModel.owner rather than this fragment, so other screens using the
     * same owner see the same processing state.
     */
    private val viewModel by viewModels<ProcessingViewModel>(ownerProducer = { ProcessingViewModel.owner })

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        view!!.findViewById<TextView>(R.id.titleView).onTap { showProfileActivity() }

        // Binding happens only when the activity contains personalizationCard, which hosts the
        // error snackbar. The switch and seek bar come from this fragment's own view.
        requireActivity().findViewById<View>(R.id.personalizationCard)?.run {
            bindProcessingViewModel(
                this@PersonalizedProfileCardFragment, viewModel,
                view!!.findViewById<TweakedToggleButton>(R.id.personalizationSwitch),
                view!!.findViewById<ThumbColorableSeekBar>(R.id.personalizationSeekBar),
                personalizationErrorSnack(true)
            )
        }
    }
}
