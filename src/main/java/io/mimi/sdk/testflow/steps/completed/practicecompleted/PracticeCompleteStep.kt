/*
 * Defines the flow step shown once practice is finished. Its toolbar title comes from a string
 * resource and allows back navigation. It uses only a content section, because the header and
 * footer section classes are null. After the base onCreate runs, the content section gets two
 * callbacks that tell the flow coordinator to jump to the previous or the next location.
 */
package io.mimi.sdk.testflow.steps.completed.practicecompleted

import android.app.Activity
import android.content.Context
import io.mimi.sdk.testflow.R
import io.mimi.sdk.testflow.steps.BaseSimpleStepData
import io.mimi.sdk.testflow.steps.completed.CompletedStep
import io.mimi.sdk.ux.flow.FlowLocation
import io.mimi.sdk.ux.flow.SimpleStepData
import io.mimi.sdk.ux.flow.ToolbarData
import io.mimi.sdk.ux.flow.view.Section
import kotlin.reflect.KClass

class PracticeCompleteStep(ctx: Context) : CompletedStep(
    data = BaseSimpleStepData(
        baseStepData = SimpleStepData(
            toolbarData = ToolbarData(
                headerText = ctx.getString(R.string.flow_practice_title_complete),
                allowsBackNavigation = true
            )
        )
    )
) {
    override val contentSectionCls = PracticeCompleteContentSection::class
    override val headerSectionCls: KClass<out Section>? = null
    override val footerSectionCls: KClass<out Section>? = null

    /**
     * The content argument is cast without a check, so a null or differently typed section throws
     * here instead of wiring the buttons.
     */
    override fun onCreate(activity: Activity, header: Section?, content: Section?, footer: Section?) {
        super.onCreate(activity, header, content, footer)

        (content as PracticeCompleteContentSection).initialiseViews(::restartPracticeClicked, ::nextClicked)
    }

    private fun restartPracticeClicked() { flowCoordinator.jumpTo(location = FlowLocation.Previous) }
    private fun nextClicked() { flowCoordinator.jumpTo(FlowLocation.Next) }
}
