// Stands in for the maker's hearing-test engine (io.mimi.hte): plays tones and noise through Android's AudioTrack for the
// script and ear given, runs a simple up-down staircase per frequency from the listener's answers, and rates ambient loudness
// from one microphone reading. The caller keeps the time: it calls answer() when the tone is heard and timeout() when
// ANSWER_TIMEOUT_MS passed without an answer.
package io.mimi.hte

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.AudioTrack
import android.media.MediaRecorder
import kotlin.math.PI
import kotlin.math.log10
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.random.Random

object HTE {
    /** Levels are dB HL; MAX_LEVEL plays at full scale. */
    const val START_LEVEL = 40.0
    const val STEP = 10.0
    const val MIN_LEVEL = -10.0
    const val MAX_LEVEL = 90.0
    /** A frequency ends after this many reversals; its threshold is their mean level. */
    const val REVERSALS = 4
    const val ANSWER_TIMEOUT_MS = 3000L
    private const val NOISE_LEVEL = 30.0
    private const val ADJUST_LEVEL = 50.0
    private const val SAMPLE_RATE = 44100

    private var script = TestScriptType.TONE_NOISE_ADJUST
    private var ear = EarSideType.BOTH
    /** The mode last set by setInteractionMode (TONE_NOISE_ADJUST: 0 none, 1 tone, 2 noise, 3 both). */
    var interactionMode: TestInteractionMode? = null
        private set
    private var initialised = false
    private var running = false
    private var track: AudioTrack? = null

    private var freqIndex = 0
    private var level = START_LEVEL
    private var lastHeard: Boolean? = null
    private val reversals = mutableListOf<Double>()
    private val thresholds = linkedMapOf<Int, Double>()

    /** Loads a script for one ear (BOTH: both channels); any earlier script is shut down. */
    fun initOrThrow(context: Context, scriptType: TestScriptType, deviceEarMode: EarSideType) {
        shutdown()
        script = scriptType
        ear = deviceEarMode
        interactionMode = null
        freqIndex = 0
        level = START_LEVEL
        lastHeard = null
        reversals.clear()
        thresholds.clear()
        initialised = true
    }

    fun setInteractionMode(mode: TestInteractionMode) {
        interactionMode = mode
        if (running) play()
    }

    /** Starts playing the script (a test script: the current tone); false when no script is loaded. */
    fun start(): Boolean {
        if (!initialised) return false
        running = true
        play()
        return true
    }

    fun stop() {
        running = false
        silence()
    }

    fun shutdown() {
        stop()
        initialised = false
    }

    /** The tone being measured, null when the script has no (more) tones. */
    val currentFrequency: Int? get() = script.frequencies.getOrNull(freqIndex)
    val currentLevel: Double get() = level
    val isFinished: Boolean get() = initialised && script.frequencies.isNotEmpty() && currentFrequency == null
    /** 0..1: how much of the script is done. */
    val progress: Float
        get() = if (script.frequencies.isEmpty()) 0f
        else (freqIndex + reversals.size.toFloat() / REVERSALS) / script.frequencies.size

    /** Hearing threshold (dB HL) per measured frequency (Hz). */
    fun thresholds(): Map<Int, Double> = thresholds.toMap()

    /** The listener heard the tone: the level goes down. */
    fun answer() = respond(heard = true)

    /** No answer in time: the level goes up. */
    fun timeout() = respond(heard = false)

    private fun respond(heard: Boolean) {
        val frequency = currentFrequency ?: return
        // A change of direction is a reversal; so is an answer that would leave the level range.
        val atBound = if (heard) level <= MIN_LEVEL else level >= MAX_LEVEL
        if ((lastHeard != null && lastHeard != heard) || atBound) reversals += level
        lastHeard = heard
        if (reversals.size >= REVERSALS) {
            thresholds[frequency] = reversals.average()
            freqIndex++
            level = START_LEVEL
            lastHeard = null
            reversals.clear()
        } else {
            level = (if (heard) level - STEP else level + STEP).coerceIn(MIN_LEVEL, MAX_LEVEL)
        }
        if (running) play()
    }

    /** One reading from the microphone; QUIET where nothing is heard (or the microphone can't be read). */
    fun ambientLoudness(): AmbientLoudnessRating {
        val size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
            .coerceAtLeast(SAMPLE_RATE / 10)
        val record = AudioRecord(
            MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size * 2
        )
        if (record.state != AudioRecord.STATE_INITIALIZED) {
            record.release()
            return AmbientLoudnessRating.QUIET
        }
        val buffer = ShortArray(size)
        record.startRecording()
        val read = record.read(buffer, 0, size)
        record.stop()
        record.release()
        val rms = if (read > 0) sqrt((0 until read).sumOf { buffer[it].toDouble() * buffer[it] } / read) else 0.0
        val dbFs = 20 * log10(rms / Short.MAX_VALUE)
        return when {
            rms == 0.0 || dbFs < -40 -> AmbientLoudnessRating.QUIET
            else -> AmbientLoudnessRating.LOUD
        }
    }

    private fun play() {
        silence()
        val tone: Int?
        val toneLevel: Double
        val noise: Boolean
        val loop: Boolean
        if (script == TestScriptType.TONE_NOISE_ADJUST) {
            val mode = interactionMode?.rawValue() ?: 0
            tone = if (mode and 1 != 0) 1000 else null
            toneLevel = ADJUST_LEVEL
            noise = mode and 2 != 0
            loop = true
        } else {
            tone = currentFrequency ?: return
            toneLevel = level
            noise = script.masked
            loop = false
        }
        if (tone == null && !noise) return
        val frames = SAMPLE_RATE // one second
        val toneAmp = amplitude(toneLevel)
        val noiseAmp = amplitude(NOISE_LEVEL)
        val samples = ShortArray(frames * 2)
        for (i in 0 until frames) {
            // Ramped on and off over 20 ms so a tone burst does not click (a loop plays unramped).
            val ramp = if (loop) 1.0 else minOf(1.0, i / (SAMPLE_RATE * 0.02), (frames - i) / (SAMPLE_RATE * 0.02))
            var v = 0.0
            if (tone != null) v += toneAmp * ramp * sin(2 * PI * tone * i / SAMPLE_RATE)
            if (noise) v += noiseAmp * ramp * (Random.nextDouble() * 2 - 1)
            val s = (v.coerceIn(-1.0, 1.0) * Short.MAX_VALUE).toInt().toShort()
            if (ear != EarSideType.RIGHT) samples[2 * i] = s
            if (ear != EarSideType.LEFT) samples[2 * i + 1] = s
        }
        track = AudioTrack.Builder()
            .setAudioAttributes(
                AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()
            )
            .setAudioFormat(
                AudioFormat.Builder().setSampleRate(SAMPLE_RATE).setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .setChannelMask(AudioFormat.CHANNEL_OUT_STEREO).build()
            )
            .setTransferMode(AudioTrack.MODE_STATIC)
            .setBufferSizeInBytes(samples.size * 2)
            .build().apply {
                write(samples, 0, samples.size)
                if (loop) setLoopPoints(0, frames, -1)
                // A static track is ready once its data is written (a track without an audio device stays silent).
                if (state == AudioTrack.STATE_INITIALIZED) play()
            }
    }

    private fun amplitude(levelDbHl: Double) = 10.0.pow((levelDbHl - MAX_LEVEL) / 20)

    private fun silence() {
        track?.release()
        track = null
    }
}
