/*
 * A single call, keyed by the promoted app's id string.
 */
package com.alvovia.game;

/**
 * The game's offers scene: records that a promoted app was installed.
 */
public interface Scene {
    void markInstalled(String id);
}
