package com.alvovia.screen;

/**
 * The game that hosts the screens, as the screens' services see it.
 */
public interface ScreenHost {
    /** Applies the rewards that are due. */
    void checkRewards();

    /** Runs the host's own action. */
    void onHostAction();
}
