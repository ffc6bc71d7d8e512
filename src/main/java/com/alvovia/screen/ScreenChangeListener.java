/*
 * A callback with no arguments; a listener reads whatever it needs from the manager itself.
 */
package com.alvovia.screen;

/**
 * Told by the ScreenManager before its screen stack changes.
 */
public interface ScreenChangeListener {
    void onStackChange();
}
