/*
 * The list is created empty and handed out directly, so callers add and change per-level entries
 * in place.
 */
package com.alvovia.template.levelpack.storage;

import java.util.ArrayList;
import java.util.List;

/**
 * Saved progress of a pack: one entry per level, in level order; empty until the pack is played.
 */
public class LevelPackSD<T extends ILevelSD> {
    private List<T> levelsSavedData = new ArrayList<T>();

    public List<T> getLevelsSavedData() {
        return levelsSavedData;
    }
}
