/*
 * Audiogram view for pure-tone test results that supplies the ticks, field labels and per-ear
 * plotters that BaseAudiogramView draws. Ear data set through the two properties is sorted by
 * frequency before it is stored. Each create...Plottable call wraps the list stored at that moment
 * in a new PTTPlotter, together with that ear's label and style. Label strings are read from
 * resources once, when the view is constructed.
 */
package io.mimi.sdk.common.audiogram

import android.content.Context
import android.util.AttributeSet
import io.mimi.sdk.common.getHearingLossDB
import io.mimi.sdk.core.model.tests.MimiTestResults
import io.mimi.sdk.profile.R

class PTTAudiogramView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0,
  defStyleRes: Int = 0,
) : BaseAudiogramView(
  context,
  attrs,
  defStyleAttr,
  defStyleRes,
) {
  companion object {
    /**
     * Orders points by ascending frequency; sortedWith is stable, so points with equal frequency
     * keep their input order.
     */
    private val FREQ_CMP = Comparator<MimiTestResults.PTTDataPoint> { o1, o2 ->
      o1.frequency.compareTo(o2.frequency)
    }
  }

  internal var leftEarData: List<MimiTestResults.PTTDataPoint> = emptyList()
    set(value) {
      // Sorting keeps the plotted line moving left to right, and it makes the first point, which
      // PTTPlotter labels, the lowest frequency.
      field = value.sortedWith(FREQ_CMP)
      // Runs after the field is stored, so the update sees the sorted list.
      updateLeftEarPlot()
    }

  internal var rightEarData: List<MimiTestResults.PTTDataPoint> = emptyList()
    set(value) {
      field = value.sortedWith(FREQ_CMP)
      updateRightEarPlot()
    }

  // Show y grid lines every 15 db and label every 45 db
  private val yTicks = listOf(
    Tick(
      position = 90,
      label = "90",
      gridPaint = highlightedGridPaint,
    ),
    Tick(position = 75),
    Tick(position = 60),
    Tick(
      position = 45,
      label = "45",
      gridPaint = highlightedGridPaint,
    ),
    Tick(position = 30),
    Tick(position = 15),
    Tick(
      position = 0,
      label = getHearingLossDB(context, 0),
      gridPaint = highlightedGridPaint,
      labelPaint = highlightedLabelPaint,
    ),
  )

  private val xTicks = listOf(
    Tick(position = 250f, label = "250"),
    Tick(position = 500f, label = "500"),
    Tick(position = 1000f, label = "1k"),
    Tick(position = 2000f, label = "2k"),
    Tick(position = 4000f, label = "4k"),
    Tick(position = 8000f, label = "8kHz"),
  )

  private val fieldLabels: List<FieldLabel> = run {
    val noLossLabel = context.getString(R.string.result_details_ptt_audiogram_annotation_no_loss)
    val mildLossLabel =
      context.getString(R.string.result_details_ptt_audiogram_annotation_mild_loss)
    val severeLossLabel =
      context.getString(R.string.result_details_ptt_audiogram_annotation_severe_loss)
    // Field labels mark y values 0, 30 and 60; GridPlotter places the two TOP labels just above
    // their lines and the BOTTOM one just below its line.
    listOf(
      FieldLabel(
        position = 0f,
        text = noLossLabel,
        align = FieldLabel.Align.TOP,
      ),
      FieldLabel(
        position = 30f,
        text = mildLossLabel,
        align = FieldLabel.Align.TOP,
      ),
      FieldLabel(
        position = 60f,
        text = severeLossLabel,
        align = FieldLabel.Align.BOTTOM,
      ),
    )
  }

  override fun getYTicks(): List<Tick> {
    return yTicks
  }

  override fun getXTicks(): List<Tick> {
    return xTicks
  }

  override fun getFieldLabels(): List<FieldLabel> {
    return fieldLabels
  }

  override fun createLeftEarPlottable(transformer: PlotBoundsTransformer): Plottable {
    val leftLabel = context.getString(R.string.result_details_ear_left_label)
    // The plotter keeps the list held now; a later assignment to leftEarData stores a new list and
    // leaves this plotter's points unchanged.
    return PTTPlotter(
      transformer = transformer,
      points = leftEarData,
      label = leftLabel,
      style = leftEarStyle,
    )
  }

  override fun createRightEarPlottable(transformer: PlotBoundsTransformer): Plottable {
    val rightLabel = context.getString(R.string.result_details_ear_right_label)
    return PTTPlotter(
      transformer = transformer,
      points = rightEarData,
      label = rightLabel,
      style = rightEarStyle,
    )
  }
}
