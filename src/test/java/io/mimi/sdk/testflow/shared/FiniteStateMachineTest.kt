/*
 * Checks FiniteStateMachine on a three-state enum. A to B is registered as interactive and B to C
 * as plain, and the listener records every transition taken as a from/to pair. Each test drives
 * transitionToState and then compares the state with what the listener heard.
 */
package io.mimi.sdk.testflow.shared

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class FiniteStateMachineTest {
    private enum class S { A, B, C }

    private val heard = mutableListOf<Pair<S, S>>()
    /**
     * Built fresh for each test, because JUnit creates a new instance of the test class per test.
     */
    private val fsm = FiniteStateMachine(initialState = S.A).apply {
        registerTransition(Transition.Spec(S.A, S.B, isInteractive = true))
        registerTransition(Transition.Spec(S.B, S.C))
        setListener { heard += it.from to it.to }
    }

    @Test
    fun takesOnlyRegisteredTransitionsAndTellsEach() {
        assertFalse(fsm.transitionToState(S.C)) // A -> C not registered
        assertFalse(fsm.transitionToState(S.A)) // staying is no transition
        assertTrue(fsm.transitionToState(S.B))
        assertTrue(fsm.transitionToState(S.A)) // an interactive one is taken back
        assertTrue(fsm.transitionToState(S.B))
        assertTrue(fsm.transitionToState(S.C))
        assertFalse(fsm.transitionToState(S.B)) // a plain one is not
        assertEquals(S.C, fsm.currentState())
        // Refused transitions do not reach the listener, so only the four accepted ones are
        // recorded.
        assertEquals(listOf(S.A to S.B, S.B to S.A, S.A to S.B, S.B to S.C), heard)
    }

    @Test
    fun resetGoesBackToTheInitialStateAndForgetsTransitions() {
        fsm.transitionToState(S.B)
        // After reset, even the registered A to B is refused and the listener hears nothing more.
        fsm.reset()
        assertEquals(S.A, fsm.currentState())
        assertFalse(fsm.transitionToState(S.B))
        assertEquals(listOf(S.A to S.B), heard)
    }
}
