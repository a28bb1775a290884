/*
 * Registers a broadcast receiver for headphone unplugging and volume changes and, when configured,
 * polls the ambient monitor. Every event goes through interrupt, which drops it while paused or
 * while the same kind is already shown. A shown interruption stays in state until the user closes
 * its dialog, which resets state to NONE. Nothing can be reported before start, and stop must get
 * a context that can unregister the receiver. pause and resume only gate reporting and the noise
 * polling; the receiver stays registered while paused.
 */
package io.mimi.sdk.testflow.shared

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import io.mimi.hte.AmbientLoudnessRating
import io.mimi.sdk.testflow.R
import io.mimi.sdk.testflow.shared.environmentmeter.HteAmbientMonitor

/**
 * Watches what spoils a test: a volume change, unplugged headphones and, with
 * [Config.noiseMeter], loud surroundings. Each is shown in a bottom dialog and handed to the
 * listener; while paused nothing is reported.
 */
class InterruptionManager(
    private val lifecycleOwner: LifecycleOwner,
    private val bottomDialogManager: BottomDialogManager,
    private val ambientMonitor: HteAmbientMonitor,
    private val config: Config = Config(),
    private val interruptionListener: Listener? = null
) {
    /**
     * noiseMeter is off by default, so only volume and headphone events are watched.
     */
    data class Config(val noiseMeter: Boolean = false)

    fun interface Listener {
        fun onInterruption(state: InterruptionState)
    }

    /**
     * The interruption now on screen. It goes back to NONE only when the user closes its dialog.
     */
    private var state = InterruptionState.NONE
    /**
     * Starts paused, so nothing is reported until start calls resume.
     */
    private var paused = true
    /**
     * Set by start and read by interrupt for the dialog strings.
     */
    private lateinit var context: Context

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                // ACTION_AUDIO_BECOMING_NOISY is sent when audio is about to leave the headphones;
                // it is reported as CONNECTIVITY.
                AudioManager.ACTION_AUDIO_BECOMING_NOISY -> interrupt(InterruptionState.CONNECTIVITY)
                // Only changes to the music stream count. A missing stream extra reads as -1 and
                // is ignored.
                VOLUME_CHANGED_ACTION ->
                    if (intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, -1) == AudioManager.STREAM_MUSIC) {
                        interrupt(InterruptionState.VOLUME)
                    }
            }
        }
    }

    fun start(context: Context) {
        this.context = context
        val filter = IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY).apply { addAction(VOLUME_CHANGED_ACTION) }
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from the system and this app.
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        resume()
    }

    fun resume() {
        paused = false
        // Noise is polled only while resumed, and LOUD is the only rating that interrupts.
        if (config.noiseMeter) {
            // Starting the monitor cancels any earlier polling job, so repeated resume calls keep
            // a single poll running.
            ambientMonitor.start(lifecycleOwner.lifecycleScope) {
                if (it == AmbientLoudnessRating.LOUD) interrupt(InterruptionState.NOISE)
            }
        }
    }

    fun pause() {
        paused = true
        ambientMonitor.stop()
    }

    fun stop(context: Context) {
        pause()
        // Unregistering a receiver that is not registered throws, so stop must follow start
        // exactly once.
        context.unregisterReceiver(receiver)
        // This dismiss drops the dialog's dismiss callback, so state is not reset to NONE here.
        bottomDialogManager.dismiss()
    }

    private fun interrupt(newState: InterruptionState) {
        // Repeats of the shown kind are dropped, while a different kind replaces the dialog. For
        // example, VOLUME then NOISE shows the noise dialog, and a second NOISE is ignored until
        // that dialog is closed.
        if (paused || state == newState) return
        state = newState
        // Anything other than VOLUME and CONNECTIVITY gets the noise texts.
        val (title, description) = when (newState) {
            InterruptionState.VOLUME -> R.string.interruption_volume_title to R.string.interruption_volume_message
            InterruptionState.CONNECTIVITY -> R.string.interruption_headphones_title to R.string.interruption_headphones_message
            else -> R.string.interruption_noise_title to R.string.interruption_noise_message
        }
        // The trailing callback runs only when the user closes this dialog, which lets the same
        // kind interrupt again.
        bottomDialogManager.show(
            context.getString(title),
            context.getString(description),
            context.getString(R.string.interruption_action_continue)
        ) { state = InterruptionState.NONE }
        // The listener is told after the dialog is on screen.
        interruptionListener?.onInterruption(newState)
    }

    private companion object {
        const val VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION"
        const val EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE"
    }
}
