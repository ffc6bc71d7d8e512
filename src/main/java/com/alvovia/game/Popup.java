/*
 * Lets a holder close a dialog that is open; BaseConfig.getActivePopup hands out the current one.
 */
package com.alvovia.game;

/**
 * A dialog that is open on a screen.
 */
public interface Popup {
    void close();
}
