/*
 * Checks the order of StateMachine's listener calls, using a listener that logs each one.
 * Construction with initial state A logs no enter, so the first entry is an update. setState(B)
 * calls exit for A before enter for B. Update is passed the current state and the delta unchanged.
 */
package com.alvovia.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StateMachineTest {
    enum S { A, B }

    @Test
    public void setStateLeavesAndEntersAndUpdateGoesToTheCurrentState() {
        List<String> log = new ArrayList<>();
        StateMachine<S> machine = new StateMachine<>(new StateListener<S>() {
            @Override
            public void handleState(S state) {
                log.add("enter " + state);
            }

            @Override
            public void updateState(S state, float delta) {
                log.add("update " + state + " " + delta);
            }

            @Override
            public void onStateExit(S state) {
                log.add("exit " + state);
            }
        }, S.A);
        machine.update(0.5f);
        machine.setState(S.B);
        machine.update(0.25f);
        // 0.5 and 0.25 are exact in binary, so their float text matches these strings exactly.
        assertEquals(Arrays.asList("update A 0.5", "exit A", "enter B", "update B 0.25"), log);
    }
}
