package io.mimi.sdk.testflow.shared

/**
 * Moves the state machine to [interruptionState] when an interruption is shown.
 */
class StateMachineInterruptionListener<S>(
    private val interruptionState: S,
    private val stateMachine: FiniteStateMachine<S>
) : InterruptionManager.Listener {
    override fun onInterruption(state: InterruptionState) {
        stateMachine.transitionToState(interruptionState)
    }
}
