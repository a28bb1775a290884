package io.mimi.sdk.testflow.shared

/**
 * A move from one state to another. A [Spec] registers it with a [FiniteStateMachine]; an
 * interactive spec can also be taken back (to -> from), as a user undoes what they switched on.
 */
class Transition<S>(val from: S, val to: S) {
    class Spec<S>(val from: S, val to: S, val isInteractive: Boolean = false) {
        internal fun allows(from: S, to: S) =
            (this.from == from && this.to == to) || (isInteractive && this.from == to && this.to == from)
    }
}

/**
 * Holds one state and moves only along registered transitions; every move taken is told to the
 * listener. Any other request is ignored.
 */
class FiniteStateMachine<S>(private val initialState: S) {
    private val specs = mutableListOf<Transition.Spec<S>>()
    private var state = initialState
    private var listener: ((Transition<S>) -> Unit)? = null

    fun registerTransition(spec: Transition.Spec<S>) {
        specs.add(spec)
    }

    fun setListener(listener: (Transition<S>) -> Unit) {
        this.listener = listener
    }

    fun currentState(): S = state

    /**
     * @return whether the transition was registered and taken
     */
    fun transitionToState(newState: S): Boolean {
        val from = state
        if (specs.none { it.allows(from, newState) }) return false
        state = newState
        listener?.invoke(Transition(from, newState))
        return true
    }

    /**
     * Back to the initial state, with no transitions and no listener; nobody is told.
     */
    fun reset() {
        state = initialState
        specs.clear()
        listener = null
    }
}
