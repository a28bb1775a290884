// Stand-in for the SDK's UX library (io.mimi.sdk.ux): a flow of steps, where to go in it, and the data its steps show.
package io.mimi.sdk.ux.flow

import android.os.Bundle

/** The steps shown one at a time. Its steps share [bundle]; a sub-flow shares its parent's. */
class Flow private constructor(val steps: List<Step>) {
    var bundle: Bundle = Bundle()

    init {
        steps.forEach { it.flow = this }
    }

    companion object {
        fun of(vararg steps: Step) = Flow(steps.toList())
        fun of(steps: List<Step>) = Flow(steps)
    }
}

sealed class FlowLocation {
    object Next : FlowLocation()
    object Previous : FlowLocation()
    /** Back to the step that started this sub-flow. */
    object Parent : FlowLocation()
    class Step(val index: Int) : FlowLocation()
}

/** Moves through a flow; steps reach it as [io.mimi.sdk.ux.flow.Step.flowCoordinator]. */
interface FlowCoordinator {
    fun jumpTo(location: FlowLocation)
    fun currentStep(): io.mimi.sdk.ux.flow.Step
    fun startSubFlow(flow: Flow)
    fun end()
}

data class ToolbarData(val headerText: String, val allowsBackNavigation: Boolean = false)

data class SimpleStepData(
    val toolbarData: ToolbarData? = null,
    val headerText: String? = null,
    val buttonPrimaryText: String? = null,
    val footerActionText: String? = null
)
