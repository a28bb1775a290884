/*
 * Exercises the flow's InterruptionManager through broadcasts and microphone input. Music-volume
 * changes, audio becoming noisy and loud input read through a shadow AudioRecord must each raise a
 * titled dialog. shown() reads ShadowDialog and keeps only dialogs still showing, so a closed one
 * no longer counts. The controller is built per test, but each test calls setup() itself, and the
 * audio source is cleared after each test so loud input does not carry over.
 */
package io.mimi.sdk.testflow.shared

import android.content.Intent
import android.media.AudioManager
import android.os.Looper
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import org.robolectric.RobolectricTestRunner
import io.mimi.sdk.testflow.R
import io.mimi.sdk.testflow.activity.TestFlowActivity
import io.mimi.sdk.testflow.activity.TestType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog

/** Through the first step of the flow, whose InterruptionManager has the noise meter on. */
@RunWith(RobolectricTestRunner::class)
class InterruptionManagerTest {
    private val ctx = ApplicationProvider.getApplicationContext<android.content.Context>()
    private val controller = Robolectric.buildActivity(TestFlowActivity::class.java, TestFlowActivity.intent(ctx, TestType.PTT))

    @After
    fun quiet() = ShadowAudioRecord.clearSource()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Sends the volume-changed broadcast with a stream type extra. Below, only STREAM_MUSIC raises
     * a dialog.
     */
    private fun volume(stream: Int) = ctx.sendBroadcast(Intent("android.media.VOLUME_CHANGED_ACTION")
        .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", stream)).also { idle() }
    private fun unplug() = ctx.sendBroadcast(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY)).also { idle() }
    private fun shown() = ShadowDialog.getShownDialogs().filter { it.isShowing }
        .map { it.findViewById<TextView>(R.id.titleTv).text.toString() }
    private fun title(id: Int) = listOf(ctx.getString(id))
    /**
     * Fails unless exactly one dialog is showing, then closes it through its actionBtn.
     */
    private fun closeDialog() = ShadowDialog.getShownDialogs().single { it.isShowing }
        .findViewById<TextView>(R.id.actionBtn).performClick().also { idle() }

    @Test
    fun volumeHeadphonesAndLoudSurroundingsShowOneDialogAtATime() {
        controller.setup(); idle()
        // A change to the ring volume is ignored.
        volume(AudioManager.STREAM_RING)
        assertEquals(emptyList<String>(), shown())
        volume(AudioManager.STREAM_MUSIC)
        assertEquals(title(R.string.interruption_volume_title), shown())
        // Unplugging while the volume dialog shows replaces it, so afterwards only the headphones
        // dialog is showing.
        unplug()
        assertEquals(title(R.string.interruption_headphones_title), shown())
        closeDialog()
        assertEquals(emptyList<String>(), shown())

        // Every read returns loud samples alternating in sign, so the noise meter sees loud
        // surroundings.
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
                for (i in 0 until sizeInShorts) audioData[offsetInShorts + i] = if (i % 2 == 0) 20000 else -20000
                return sizeInShorts
            }
        })
        // Polls up to 100 times. Each pass with no dialog sleeps 20 ms of real time and moves the
        // main looper 500 ms forward. Once a dialog shows, the remaining passes do nothing.
        repeat(100) {
            if (shown().isEmpty()) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500)) }
        }
        assertEquals(title(R.string.interruption_noise_title), shown())
    }

    @Test
    fun nothingIsReportedWhilePausedOrAfterTheStepIsLeft() {
        controller.setup(); idle()
        // While the activity is paused, an unplug raises nothing.
        controller.pause()
        unplug()
        assertEquals(emptyList<String>(), shown())
        controller.resume(); idle()
        unplug()
        unplug() // the same interruption is not shown twice
        // getShownDialogs keeps every dialog shown so far, closed or not. A size of 1 therefore
        // shows that neither the paused unplug nor the repeated one added a dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        closeDialog()
        // Next leaves the first step, and after that a music volume change raises nothing.
        controller.get().findViewById<TextView>(R.id.footerActionBtn).performClick(); idle()
        volume(AudioManager.STREAM_MUSIC)
        assertEquals(emptyList<String>(), shown())
    }
}
