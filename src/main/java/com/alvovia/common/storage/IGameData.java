package com.alvovia.common.storage;

/**
 * A game's server-side settings; the built-in copy is the initial one.
 */
public interface IGameData {
    boolean isInitial();
}
