/*
 * Shared UI helpers for the SDK: decelerating float animation, preset LiveData, themed error
 * dialogs, font lookup from theme attributes, unit conversion, and date and hearing-loss text.
 * runAuthenticated makes sure a user exists before running work, and startTestFlow builds on it to
 * open the test activity from a fragment's lifecycle scope, showing an error dialog if that fails.
 * Theme fonts are resolved first as a font resource, then as a family name string, and otherwise
 * fall back to the default typeface.
 */
package io.mimi.sdk.common

import android.annotation.SuppressLint
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.util.TypedValue
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.airbnb.lottie.LottieAnimationView
import io.mimi.sdk.core.MimiCore
import io.mimi.sdk.core.MimiCoreException
import io.mimi.sdk.core.model.MimiUser
import io.mimi.sdk.profile.R
import io.mimi.sdk.testflow.activity.TestFlowActivity
import io.mimi.sdk.testflow.activity.TestType
import io.mimi.sdk.ux.util.ActivityIndicator
import io.mimi.sdk.ux.util.UiUtils.setGone
import io.mimi.sdk.ux.util.UiUtils.setInvisible
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Starts at once and calls the callback each frame with a value that moves quickly at first and
 * slows near the end.
 */
fun animateFloat(start: Float, end: Float, durationMs: Int, callback: (Float) -> Unit) {
    ValueAnimator.ofFloat(start, end).apply {
        interpolator = DecelerateInterpolator()
        duration = durationMs.toLong()
        addUpdateListener {
            callback.invoke(animatedValue as Float)
        }
        start()
    }
}

/**
 * The value is set directly rather than posted, so this must run on the main thread.
 */
fun <T> liveDataWithValue(dataVal: T): LiveData<T> =
    MutableLiveData<T>().apply {
        value = dataVal
    }

/**
 * The title is always the connection-error text, whatever message is passed; the dialog is shown
 * before it is returned, so callers can dismiss it.
 */
fun displaySomethingWrongDialog(ctx: Context, @StringRes msgId: Int): AlertDialog {
    val dialog = AlertDialog.Builder(ctx, R.style.Dialog_Mimi)
    with(dialog) {
        setTitle(R.string.generic_error_connection)
        setMessage(msgId)
        setNegativeButton(R.string.generic_ok, null)
    }
    return dialog.show()
}

/**
 * The flag picks the signed-in user wording or the anonymous wording for both title and message.
 */
fun displayUserForceLoggedOutMessageDialog(ctx: Context, registered: Boolean): AlertDialog {
    val dialog = AlertDialog.Builder(ctx, R.style.Dialog_Mimi)
    with(dialog) {
        setTitle(
            if (registered) R.string.error_auth_forced_logout_user_title
            else R.string.error_auth_forced_logout_anon_title
        )
        setMessage(
            if (registered) R.string.error_auth_forced_logout_user_message
            else R.string.error_auth_forced_logout_anon_message
        )
        setNegativeButton(R.string.generic_ok, null)
    }
    return dialog.show()
}

// Signs in anonymously when no user is present, then runs the block.
// Core errors clear the current user; other errors are wrapped as generic core errors.
suspend fun runAuthenticated(block: suspend () -> Unit) {
    try {
        if (MimiCore.userController.mimiUser == null) {
            MimiCore.authController.authenticateAnonymously()
        }
        block.invoke()
    } catch (e: MimiCoreException) {
        // This also runs when the block itself throws a core error, so the next call signs in
        // anonymously again.
        MimiCore.userController.mimiUser = null
        throw e
    } catch (e: Exception) {
        // The core-error clause comes first, so core errors are rethrown unwrapped; other
        // exceptions reach this clause and leave the user as it was.
        throw MimiCoreException.Generic(e.message, e)
    }
}

fun Context.getThemeFonts(attrs: IntArray): Array<Typeface> {
    return attrs.run {
        // Inside run, this is the attribute array, so result indices follow the order of attrs.
        val typedArray = obtainStyledAttributes(this)
        val value = TypedValue()
        val fonts = Array(size) {
            // This is false when the current theme does not define the attribute.
            val valuePresent = typedArray.getValue(it, value)

            val font = if (valuePresent) {
                getFontFromTypedValueResource(this@getThemeFonts, value)
                    ?: getFontFromTypedValueString(value)
            } else {
                null
            }

            // Every slot ends up non-null; an undefined attribute yields the default typeface.
            font ?: Typeface.DEFAULT
        }
        // Recycled only after all values are read, since the typefaces do not depend on the typed
        // array.
        typedArray.recycle()
        fonts
    }
}

fun Context.getThemeFont(attr: Int): Typeface = getThemeFonts(intArrayOf(attr))[0]

@SuppressLint("RestrictedApi")
private fun getFontFromTypedValueResource(context: Context, value: TypedValue): Typeface? {
    var font: Typeface? = null

    // A zero resource id means the value is a literal, not a reference, so only the string path
    // can apply.
    if (value.resourceId != 0) {
        try {
            // A missing or non-font resource is swallowed here and returns null, so the caller
            // falls through to the string lookup.
            font = ResourcesCompat.getFont(context, value.resourceId)
        } catch (e: Resources.NotFoundException) {
        }
    }

    return font
}

private fun getFontFromTypedValueString(value: TypedValue): Typeface? {
    // Empty strings are rejected; a name such as "sans-serif" becomes a normal-weight typeface of
    // that family.
    return if (value.type == TypedValue.TYPE_STRING && value.string.isNotEmpty()) {
        Typeface.create(value.string.toString(), Typeface.NORMAL)
    } else {
        null
    }
}

/**
 * Scales by screen density and the user's font size setting.
 */
fun Context.spToPx(sp: Int): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), resources.displayMetrics)

fun Context.dpToPx(dp: Int): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics)

/**
 * A null verified flag counts as unverified, and anonymous users never count as verified.
 */
val MimiUser.isVerified
    get() = !anonymous && verified == true

fun Fragment.startTestFlow(testType: TestType? = null, loadingIndicator: (Boolean) -> Unit = {}) {
    // The coroutine is tied to the fragment's lifecycle and is cancelled when that lifecycle ends.
    lifecycleScope.launch {
        loadingIndicator.invoke(true)
        try {
            runAuthenticated {
                requireActivity().run {
                    startActivity(TestFlowActivity.intent(this, testType))
                }
            }
        } catch (e: Exception) {
            // Skips UI work once the coroutine is cancelled, so no dialog or indicator update
            // follows a destroyed fragment.
            if (isActive) {
                displaySomethingWrongDialog(
                    requireContext(),
                    R.string.profile_state_onboarding_error_start_test_message
                )
            }
        } finally {
            if (isActive) {
                loadingIndicator.invoke(false)
            }
        }
    }
}

fun Fragment.showBtnLoadProgress(btn: Button, progressIndicator: LottieAnimationView, loading: Boolean) {
    // Invisible keeps the button's layout space while the indicator is shown in its place.
    btn.setInvisible(loading)
    progressIndicator.setGone(loading.not())

    if (loading) {
        lifecycleScope.launch {
            ActivityIndicator(progressIndicator).showAnimation(ActivityIndicator.State.RUNNING, false)
        }
    } else {
        // Clearing the drawable drops the animation when loading ends.
        progressIndicator.setImageDrawable(null)
    }
}

/**
 * Day and month are zero-padded to two digits, and a new formatter is built on each call.
 */
fun Date.formatDefaultDate(): String =
    SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(this)

/**
 * For example, 30 yields "30" followed by a space and the localized unit text.
 */
fun getHearingLossDB(context: Context, hl: Int): String =
    "$hl ${context.getString(R.string.result_details_ptt_audiogram_loss_unit)}"
