package io.mimi.sdk.testflow.steps.results

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.Button
import io.mimi.sdk.testflow.R
import io.mimi.sdk.ux.flow.Step
import io.mimi.sdk.ux.flow.ToolbarData
import io.mimi.sdk.ux.flow.view.Section
import kotlin.reflect.KClass

/**
 * The results steps' toolbar: their title, and no way back into the finished test.
 */
internal fun getFlavoredToolbarData(context: Context) =
    ToolbarData(context.getString(R.string.flow_results_title), false)

/**
 * A results step: its content shows the submitted result; the footer's button ends the flow.
 */
internal abstract class BaseResultStep(
    context: Context,
    toolbarData: ToolbarData = getFlavoredToolbarData(context)
) : Step(toolbarData) {

    override val footerSectionCls: KClass<out Section>? = ResultFooterSection::class

    override fun onCreate(activity: Activity, header: Section?, content: Section?, footer: Section?) {
        super.onCreate(activity, header, content, footer)
        footer!!.view.findViewById<Button>(R.id.resultDoneBtn).setOnClickListener { flowCoordinator.end() }
    }
}

internal class ResultFooterSection(view: View) : Section(view) {
    override val layoutResId: Int = R.layout.footer_result
}
