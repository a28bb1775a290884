/*
 * Ties a Step to two simple sections. onCreate hands the header its header and intro texts, and
 * gives the footer a button whose tap asks the flow coordinator for the next location. The footer
 * label falls back from footerActionText to buttonPrimaryText. The sections are cast with as?, so
 * a subclass that uses other section classes skips that filling.
 */
package io.mimi.sdk.testflow.steps

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.TextView
import io.mimi.sdk.testflow.R
import io.mimi.sdk.ux.flow.FlowLocation
import io.mimi.sdk.ux.flow.Step
import io.mimi.sdk.ux.flow.view.Section
import kotlin.reflect.KClass

/**
 * A step with a header (header text, intro text) and a footer button that goes to the next step.
 * A text that is null hides its view.
 */
abstract class BaseSimpleStep(private val data: BaseSimpleStepData) : Step(data.baseStepData.toolbarData) {
    override val headerSectionCls: KClass<out Section>? = SimpleHeaderSection::class
    override val footerSectionCls: KClass<out Section>? = SimpleFooterSection::class

    override fun onCreate(activity: Activity, header: Section?, content: Section?, footer: Section?) {
        super.onCreate(activity, header, content, footer)
        (header as? SimpleHeaderSection)?.setTexts(data.baseStepData.headerText, data.introText)
        (footer as? SimpleFooterSection)?.setAction(
            data.baseStepData.footerActionText ?: data.baseStepData.buttonPrimaryText
        ) { flowCoordinator.jumpTo(FlowLocation.Next) }
    }
}

/**
 * Header section built from section_simple_header; setTexts fills both text views.
 */
internal class SimpleHeaderSection(view: View) : Section(view) {
    override val layoutResId = R.layout.section_simple_header

    fun setTexts(header: String?, intro: String?) {
        view.findViewById<TextView>(R.id.headerTv).showText(header)
        view.findViewById<TextView>(R.id.introTv).showText(intro)
    }
}

/**
 * Footer section built from section_simple_footer; it holds the single action button.
 */
internal class SimpleFooterSection(view: View) : Section(view) {
    override val layoutResId = R.layout.section_simple_footer

    fun setAction(text: String?, onTap: () -> Unit) {
        view.findViewById<Button>(R.id.footerActionBtn).run {
            // A null label hides the button, but the click listener is set either way.
            showText(text)
            setOnClickListener { onTap() }
        }
    }
}

/**
 * A null text hides the view with GONE, so it takes no space; an empty string still leaves the
 * view visible.
 */
private fun TextView.showText(text: String?) {
    this.text = text
    visibility = if (text == null) View.GONE else View.VISIBLE
}
