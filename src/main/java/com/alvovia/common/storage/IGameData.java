/*
 * The settings a game needs to schedule version checks: the period between checks, the allowed
 * hours of the day, and a flag for whether this is the built-in copy.
 */
package com.alvovia.common.storage;

/**
 * A game's server-side settings; the built-in copy is the initial one.
 */
public interface IGameData {
    boolean isInitial();

    /** Time between two version checks, in ms (0: none after the one at start). */
    long getUpdateSleepPeriod();

    /** The hours of the day (from, to, both included) in which a due version check runs. */
    int getMinUpdateHour();

    int getMaxUpdateHour();
}
