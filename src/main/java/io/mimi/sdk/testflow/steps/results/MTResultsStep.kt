/*
 * Displays an MT test result. After the base result step sets up its sections with the flavored
 * toolbar, onCreate keeps the content section as an MTGradeSection and hands it the result stored
 * in the shared TestFlowData.
 */
package io.mimi.sdk.testflow.steps.results

import android.app.Activity
import android.content.Context
import io.mimi.sdk.core.model.tests.MimiMtTestResultResponse
import io.mimi.sdk.testflow.flowfactory.TestFlowData
import io.mimi.sdk.ux.flow.view.Section
import kotlin.reflect.KClass

internal class MTResultsStep(
  context: Context,
  private val data: TestFlowData
) : BaseResultStep(context, getFlavoredToolbarData(context)) {

  override val contentSectionCls: KClass<out Section> = MTGradeSection::class

  private var content: MTGradeSection? = null

  override fun onCreate(activity: Activity, header: Section?, content: Section?, footer: Section?) {
    super.onCreate(activity, header, content, footer)
    this.content = content as MTGradeSection
    val result = this.data.embeddedResult

    // Throws IllegalArgumentException unless an MT result is present.
    require(result is MimiMtTestResultResponse) {
      "TestFlowData.embeddedResult has to be set before showing result step" }

    this.content!!.updateResult(result)
  }
}
