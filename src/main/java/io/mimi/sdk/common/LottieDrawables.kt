/*
 * Recolors parts of a Lottie animation. colorPath registers a value callback that supplies a color
 * resource for the COLOR property at a key path. Each colorImage helper, one per HearingGrade
 * type, targets the key path path, path, "Fill 1" and falls back to R.color.no_grade when the
 * grade is null.
 */
package io.mimi.sdk.common

import androidx.core.content.ContextCompat

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieFrameInfo
import com.airbnb.lottie.value.SimpleLottieValueCallback

import io.mimi.sdk.hearingtest.personalized.HearingGrade
import io.mimi.sdk.profile.R

fun HearingGrade?.colorImage(iv: LottieAnimationView, path: String) {
    iv.colorPath(this?.color ?: R.color.no_grade, path, path, "Fill 1")
}

fun colorImage(grade: io.mimi.sdk.hearingtest.result.HearingGrade?, iv: LottieAnimationView, path: String) {
    iv.colorPath(grade?.color ?: R.color.no_grade, path, path, "Fill 1")
}

fun LottieAnimationView.colorPath(color: Int, vararg path: String) {
    addValueCallback(
        KeyPath(*path),
        LottieProperty.COLOR,
        object : SimpleLottieValueCallback<Int> {
            override fun getValue(frameInfo: LottieFrameInfo<Int>?): Int {
                // The color is resolved each time Lottie asks for the value, not once at
                // registration.
                return ContextCompat.getColor(context, color)
            }
        }
    )
}
