/*
 * Progress and the finished flag can only be read here, and replay is the one call that acts on
 * the saved data.
 */
package com.alvovia.template.levelpack.storage;

/**
 * Saved progress of one level.
 */
public interface ILevelSD {
    boolean isFinnished();

    float getProgress();

    /**
     * Clears the progress so the level can be played again.
     */
    void replay();

    /**
     * True while the level's data is not there yet (nothing to play).
     */
    boolean isNotDownloaded();
}
