/*
 * Mutable holder of a single pack id, and toString prints just that id.
 */
package com.alvovia.template.levelpack;

/**
 * A level-pack download reported to the level list.
 */
public class LevelDownloadInfo {
    public String levelPackId;

    @Override
    public String toString() {
        return levelPackId;
    }
}
