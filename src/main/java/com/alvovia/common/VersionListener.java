/*
 * A single callback that runs once the version info is available.
 */
package com.alvovia.common;

/**
 * Told when the game's version info has been loaded.
 */
public interface VersionListener {
    void onVersionLoaded();
}
