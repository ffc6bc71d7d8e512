/*
 * setState always reports onStateExit for the old state before handleState for the new one, even
 * when both are the same. The elapsed time belongs to the current state: setState sets it, and
 * update adds to it before calling the listener.
 */
package com.alvovia.util;

/**
 * Holds one state of an enum and the time spent in it, and reports changes and updates to a
 * StateListener. The starting state is set without being entered.
 */
public class StateMachine<S extends Enum<S>> {
    private final StateListener<S> listener;
    private S state;
    private float elapsed;

    public StateMachine(StateListener<S> listener, S initial) {
        this.listener = listener;
        // handleState is not called for the initial state, but the first setState still reports
        // onStateExit for it.
        this.state = initial;
    }

    public void setState(S newState) {
        setState(newState, 0f);
    }

    /** Leaves the current state and enters the new one with the given time already spent in it. */
    public void setState(S newState, float elapsedTime) {
        listener.onStateExit(state);
        state = newState;
        // Set before handleState, so the listener already reads the new state and its starting
        // time. For example, setState(S, 0.5f) followed by update(0.1f) gives an elapsed time of
        // 0.6.
        elapsed = elapsedTime;
        listener.handleState(newState);
    }

    public S getState() {
        return state;
    }

    public void update(float delta) {
        elapsed += delta;
        listener.updateState(state, delta);
    }

    public float getElapsed() {
        return elapsed;
    }

    public void resetElapsed() {
        elapsed = 0f;
    }
}
