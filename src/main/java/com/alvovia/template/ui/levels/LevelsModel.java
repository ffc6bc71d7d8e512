package com.alvovia.template.ui.levels;

/**
 * The level packs the level list shows (the config).
 */
public interface LevelsModel {
}
