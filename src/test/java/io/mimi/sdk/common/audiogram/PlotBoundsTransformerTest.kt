/*
 * Checks how PlotBoundsTransformer maps audiogram values into a drawing rectangle: x follows a log
 * scale over the frequency ticks, and y is linear between the extreme loss ticks. The order of the
 * y ticks sets which way the axis points. Robolectric is needed only because RectF is an Android
 * class.
 */
package io.mimi.sdk.common.audiogram

import android.graphics.RectF
import io.mimi.sdk.core.model.tests.MimiTestResults
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.math.roundToInt

@RunWith(RobolectricTestRunner::class)
class PlotBoundsTransformerTest {

    /** The audiogram's axes: frequency on a log scale left to right, loss 0 dB at the top to 90 dB at the bottom. */
    private val transformer = PlotBoundsTransformer.of(
        RectF(10f, 20f, 310f, 220f),
        listOf(250, 500, 1000, 2000, 4000, 8000).map { Tick(it) },
        listOf(90, 45, 0).map { Tick(it) },
    )

    @Test
    fun frequencyIsPlacedOnALogScaleWithinTheBounds() {
        // The bounds run from x = 10 to 310, so they are 300 px wide, and 250 to 8000 Hz spans
        // five octaves, which gives 60 px per octave: 500 Hz lands at 70, 1000 Hz at 130 and 8000
        // Hz at 310.
        assertEquals(listOf(10, 70, 130, 310), listOf(250, 500, 1000, 8000).map { transformer.mapX(it).roundToInt() })
    }

    @Test
    fun lossGrowsDownwardsFromTheTop() {
        // The height runs from 20 to 220, which is 200 px for 90 dB: 0 dB sits on the top edge, 45
        // dB halfway down at 120 and 90 dB at the bottom edge.
        assertEquals(listOf(20, 120, 220), listOf(0, 45, 90).map { transformer.mapY(it).roundToInt() })
        // mapDataPoint combines both axes, so 1000 Hz gives 130 on x and 45 dB gives 120 on y.
        assertEquals(130 to 120, transformer.mapDataPoint(MimiTestResults.PTTDataPoint(1000, 45.0)).let { it.x.roundToInt() to it.y.roundToInt() })
    }

    @Test
    fun ascendingTicksOnAnUpwardAxisPutTheLowestValueAtTheBottom() {
        // With only two ticks, 1 and 100 on a log scale span the full 100 px width, while y ticks
        // listed low to high put 0 at y = 100 and 50 at y = 0.
        val upward = PlotBoundsTransformer.of(RectF(0f, 0f, 100f, 100f), listOf(Tick(1), Tick(100)), listOf(Tick(0), Tick(50)))
        assertEquals(0f to 100f, upward.mapX(1) to upward.mapY(0))
        assertEquals(100f to 0f, upward.mapX(100) to upward.mapY(50))
    }
}
