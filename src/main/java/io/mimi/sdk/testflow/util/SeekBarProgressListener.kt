package io.mimi.sdk.testflow.util

import android.widget.SeekBar

/**
 * Passes each progress change, with whether the user made it, to onProgress.
 */
class SeekBarProgressListener(private val onProgress: (progress: Int, fromUser: Boolean) -> Unit) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) = onProgress(progress, fromUser)

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}
