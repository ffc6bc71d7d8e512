/*
 * Single-method hook that BaseGame.dispose refreshes after releasing its resources.
 */
package com.alvovia.game;

public interface Refreshable {
    void refresh();
}
