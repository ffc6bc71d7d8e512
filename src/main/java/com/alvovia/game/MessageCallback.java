/*
 * Callback contract that delivers one text message to its receiver.
 */
package com.alvovia.game;

public interface MessageCallback {
    public void onMessage(String message);
}
