package com.alvovia.template.levelpack;

/**
 * A filter of the level-pack list (see LevelPackFilter).
 */
public interface LevelFilter {
}
