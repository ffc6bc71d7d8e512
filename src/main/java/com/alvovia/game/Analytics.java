/*
 * A single call that sends one analytics event given as category, action and label.
 */
package com.alvovia.game;

/**
 * Sends an analytics event.
 */
public interface Analytics {
    void sendEvent(String category, String action, String label);
}
