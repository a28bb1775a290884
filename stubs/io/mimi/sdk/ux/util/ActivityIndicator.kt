// Stand-in for the SDK's UX library (io.mimi.sdk.ux): a Lottie view showing a running or success animation.
package io.mimi.sdk.ux.util

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import io.mimi.sdk.ux.R

class ActivityIndicator(private val view: LottieAnimationView) {
    enum class State { RUNNING, SUCCESS }

    fun showAnimation(state: State, loop: Boolean) {
        view.setAnimation(if (state == State.RUNNING) R.raw.ux_activity_running else R.raw.ux_activity_success)
        view.repeatCount = if (loop) LottieDrawable.INFINITE else 0
        view.playAnimation()
    }

    fun clear() {
        view.cancelAnimation()
        view.setImageDrawable(null)
    }
}
