/*
 * Displays a PTT test result. After the base result step sets up its sections, onCreate keeps the
 * content section as a PTTAudiogramSection and passes the result from the shared TestFlowData to
 * its audiogram.
 */
package io.mimi.sdk.testflow.steps.results

import android.app.Activity
import android.content.Context
import io.mimi.sdk.core.model.tests.MimiPttTestResultResponse
import io.mimi.sdk.testflow.flowfactory.TestFlowData
import io.mimi.sdk.ux.flow.view.Section
import kotlin.reflect.KClass

internal class PTTResultsStep(
    context: Context,
    private val data: TestFlowData
) : BaseResultStep(context) {


  override val contentSectionCls: KClass<out Section> = PTTAudiogramSection::class
  private var content: PTTAudiogramSection? = null


  override fun onCreate(activity: Activity, header: Section?, content: Section?, footer: Section?) {
    super.onCreate(activity, header, content, footer)
    // Throws if the section is null or of another type, so it has to match contentSectionCls.
    this.content = content as PTTAudiogramSection
    val result = data.embeddedResult

    require(result is MimiPttTestResultResponse) {
      "TestFlowData.embeddedResult has to be set before showing result step" }

    this.content!!.updateAudiogram(result)
  }


}
