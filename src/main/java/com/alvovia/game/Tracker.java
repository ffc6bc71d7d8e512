/*
 * One call with two strings: the event's category and its message.
 */
package com.alvovia.game;

/**
 * Records a game event.
 */
public interface Tracker {
    void track(String category, String msg);
}
