/*
 * Setup step that shows a given description in a text content section. It names
 * TextTestContentSection as its content type and fills in the text after the base onCreate.
 */
package io.mimi.sdk.testflow.steps.setup

import android.app.Activity
import io.mimi.sdk.testflow.shared.TextTestContentSection
import io.mimi.sdk.testflow.steps.BaseSimpleStep
import io.mimi.sdk.testflow.steps.BaseSimpleStepData
import io.mimi.sdk.ux.flow.SimpleStepData
import io.mimi.sdk.ux.flow.view.Section
import kotlin.reflect.KClass

internal class SetUpAmbientMeterStep(private val stepData: SimpleStepData, private val descriptionText: String) :
    BaseSimpleStep(BaseSimpleStepData(stepData)) {
    override val contentSectionCls: KClass<TextTestContentSection> = TextTestContentSection::class

    override fun onCreate(activity: Activity, header: Section?, content: Section?, footer: Section?) {
        super.onCreate(activity, header, content, footer)
        (content as TextTestContentSection).setDescription(descriptionText)
    }
}
