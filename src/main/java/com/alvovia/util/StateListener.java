package com.alvovia.util;

/**
 * Receives the transitions and updates of a StateMachine.
 */
public interface StateListener<S extends Enum<S>> {
    /** Called when the machine enters a state. */
    void handleState(S state);

    /** Called on every update while in a state, with the time of that update. */
    void updateState(S state, float delta);

    /** Called when the machine leaves a state. */
    void onStateExit(S state);
}
