// Stand-in for the SDK's UX library (io.mimi.sdk.ux): the fragment that shows a flow one step at a time.
package io.mimi.sdk.ux.flow

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import io.mimi.sdk.ux.R
import io.mimi.sdk.ux.flow.view.Section
import kotlin.reflect.KClass

/**
 * A toolbar (the step's title, back arrow when it allows back navigation) over the step's header,
 * content and footer. Next past the last step returns from a sub-flow to its parent step, or ends
 * the root flow ([onEnd]); Previous on the first step does the same with [onLeave].
 * A jump takes effect at once for [currentStep]; the steps' views and lifecycle calls follow when the
 * caller has returned (as after a fragment transaction), so a caller may still write to the bundle.
 */
class FlowFragment() : Fragment(), FlowCoordinator {
    /** The empty constructor is the system's, on recreating: that fragment shows nothing until its owner replaces it. */
    constructor(flow: Flow) : this() { stack.add(Level(flow, 0)) }

    var onEnd: (() -> Unit)? = null
    var onLeave: (() -> Unit)? = null

    /** The flows shown, root first, each with the index of its step on screen. */
    private val stack = mutableListOf<Level>()
    private var shown: Step? = null
    private var finished = false
    private val handler = Handler(Looper.getMainLooper())
    private var showPending = false

    private class Level(val flow: Flow, var index: Int)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.ux_flow_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Toolbar>(R.id.uxFlowToolbar).setNavigationOnClickListener { back() }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (shown?.toolbarData?.allowsBackNavigation == false) leave() else back()
            }
        })
        if (!finished) show()
    }

    override fun onResume() {
        super.onResume()
        shown?.onResume()
    }

    override fun onPause() {
        super.onPause()
        shown?.onPause()
    }

    override fun onDestroyView() {
        shown?.onDestroy()
        shown = null
        super.onDestroyView()
    }

    override fun currentStep(): Step = stack.last().let { it.flow.steps[it.index] }

    override fun jumpTo(location: FlowLocation) {
        val level = stack.last()
        when (location) {
            FlowLocation.Next -> if (level.index + 1 < level.flow.steps.size) go(level.index + 1) else toParentOr(::end)
            FlowLocation.Previous -> if (level.index > 0) go(level.index - 1) else toParentOr(::leave)
            FlowLocation.Parent -> toParentOr(::leave)
            is FlowLocation.Step -> go(location.index)
        }
    }

    override fun startSubFlow(flow: Flow) {
        flow.bundle = stack.last().flow.bundle
        stack.add(Level(flow, 0))
        showLater()
    }

    override fun end() = finish(onEnd)

    private fun leave() = finish(onLeave)

    private fun back() {
        val step = shown ?: return
        step.backButtonOverride?.invoke() ?: jumpTo(FlowLocation.Previous)
    }

    private fun go(index: Int) {
        stack.last().index = index
        showLater()
    }

    private fun toParentOr(atRoot: () -> Unit) {
        if (stack.size == 1) return atRoot()
        stack.removeAt(stack.size - 1)
        showLater()
    }

    private fun finish(callback: (() -> Unit)?) {
        if (finished) return
        finished = true
        handler.post {
            hide()
            callback?.invoke()
        }
    }

    private fun showLater() {
        if (showPending) return
        showPending = true
        handler.post {
            showPending = false
            show()
        }
    }

    private fun hide() {
        val step = shown ?: return
        shown = null
        if (isResumed) step.onPause()
        step.onDestroy()
    }

    private fun show() {
        hide()
        if (finished || stack.isEmpty()) return
        val root = view ?: return
        val step = currentStep()
        step.context = requireContext()
        step.flowCoordinator = this
        root.findViewById<Toolbar>(R.id.uxFlowToolbar).apply {
            visibility = if (step.toolbarData == null) View.GONE else View.VISIBLE
            title = step.toolbarData?.headerText
            if (step.toolbarData?.allowsBackNavigation == true) setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
            else navigationIcon = null
        }
        val header = section(root, R.id.uxFlowHeader, step.headerSectionCls)
        val content = section(root, R.id.uxFlowContent, step.contentSectionCls)
        val footer = section(root, R.id.uxFlowFooter, step.footerSectionCls)
        shown = step
        step.onCreate(requireActivity(), header, content, footer)
        step.onFragmentCreated(this)
        if (isResumed && shown === step) step.onResume()
    }

    private fun section(root: View, id: Int, cls: KClass<out Section>?): Section? {
        val container = root.findViewById<FrameLayout>(id)
        container.removeAllViews()
        container.visibility = if (cls == null) View.GONE else View.VISIBLE
        if (cls == null) return null
        val constructor = cls.java.getDeclaredConstructor(View::class.java).apply { isAccessible = true }
        return constructor.newInstance(container).apply { inflate() }
    }
}
