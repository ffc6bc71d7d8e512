package com.alvovia.template;

/**
 * Gives the saved progress of the level packs (the level list's view of the config).
 */
public interface ProgressProvider {
}
