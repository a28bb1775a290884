/*
 * Ages in years, subtracted from the current year to give birth-year bounds.
 */
package io.mimi.sdk.profile.onboarding

@Suppress("MagicNumber")
internal object Years {
    const val MIN = 10
    const val AVRG = 30
    const val MAX = 100
}
