/*
 * Helpers for the personalized test screens. They decide whether to offer hearing-health tips,
 * open the tips page in a browser tab, and pick the first test type whose paradigm remote
 * configuration enables.
 */
package io.mimi.sdk.hearingtest.personalized

import android.content.Context
import android.net.Uri
import androidx.core.os.ConfigurationCompat
import io.mimi.sdk.common.BrowserTab
import io.mimi.sdk.common.testParadigm
import io.mimi.sdk.common.testType
import io.mimi.sdk.core.MimiCore
import io.mimi.sdk.profile.R
import io.mimi.sdk.testflow.activity.TestType
import java.util.Locale

fun shouldShowTipsForHearing(context: Context): Boolean {
    val countries = listOf(
        Locale.GERMANY,
    ).map { it.country }

    val locales = ConfigurationCompat.getLocales(context.resources.configuration)
    val mainLocale = locales[0]

    // A null main locale, or one outside the listed countries, never matches.
    return MimiCore.configuration.showHearingHealthTips && countries.contains(mainLocale?.country)
}

fun showTipsForHearing(context: Context) {
    BrowserTab.open(context, Uri.parse(context.getString(R.string.url_tips_for_hearing)))
}

fun firstAvailableTest(testTypes: Array<TestType>): TestType? {
    val paradigms = testTypes.map { it.testParadigm() }
    val availableParadigms = MimiCore.configurationController.remoteConfig.features.availableParadigms
    // The order of `testTypes` sets priority: for [A, B] with only B's paradigm available, B's
    // type is returned, and with none available the result is null.
    return paradigms
        .firstOrNull { availableParadigms.contains(it) }
        ?.testType()
}
