/*
 * Nothing in this class ever assigns levels, so getLevels returns null unless the field is set
 * from outside.
 */
package com.alvovia.template.levelpack.storage;

import java.util.List;

/**
 * The levels file of a pack (levels.json in the pack's folder).
 */
public class Levels<T extends ILevel> {
    private List<T> levels;

    public List<T> getLevels() {
        return levels;
    }
}
