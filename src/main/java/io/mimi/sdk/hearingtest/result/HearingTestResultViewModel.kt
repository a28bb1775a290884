package io.mimi.sdk.hearingtest.result

import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import io.mimi.sdk.profile.R
import io.mimi.sdk.profile.personalization.PersonalizationViewModel

class HearingTestResultViewModel : PersonalizationViewModel(true) {

    /**
     * Maps grade to the header pair: the grade's title resource, or ht_dunno when grade is null.
     * The string slot stays null, so the fragment always resolves the resource.
     */
    override val titleInHeader: LiveData<Pair<String?, Int>> =
            grade.map {
                val headerTextRes = it?.title ?: R.string.ht_dunno
                Pair<String?, Int>(null, headerTextRes)
            }
}
