/*
 * Declares a fragment that only inflates the personalized hearing-test card layout.
 */
package io.mimi.sdk.profile.cards

import androidx.fragment.app.Fragment
import io.mimi.sdk.profile.R

internal class TestYourHearingCardFragment : Fragment(R.layout.fragment_hearing_test_personalized)
