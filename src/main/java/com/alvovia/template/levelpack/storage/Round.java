/*
 * A round combines a level, its saved data and its position in the pack. Only the
 * finishedOrSkipped flag can change after construction. isFinished reads the saved data, while
 * finishedOrSkipped starts false and is set by callers, so a round can be over without being
 * finished.
 */
package com.alvovia.template.levelpack.storage;

import java.io.File;

/**
 * One level being played: the level, its saved progress and its place in the pack. Built-in packs
 * have no pack directory; downloaded (external) ones load their images from it.
 */
public class Round<L extends ILevel, LSD extends ILevelSD> {
    /**
     * The zero-based position of this level within its pack.
     */
    private final int idx;
    private final L level;
    private final LSD levelSD;
    /**
     * Null for a built-in pack, and isExternal tests exactly that.
     */
    private final File levelPackDir;
    private boolean finishedOrSkipped;

    public Round(int idx, L level, LSD levelSD, File levelPackDir) {
        this.idx = idx;
        this.level = level;
        this.levelSD = levelSD;
        this.levelPackDir = levelPackDir;
    }

    public int getIdx() {
        return idx;
    }

    public L getLevel() {
        return level;
    }

    public LSD getLevelSD() {
        return levelSD;
    }

    public File getLevelPackDir() {
        return levelPackDir;
    }

    public boolean isExternal() {
        return levelPackDir != null;
    }

    /**
     * All items found (a skipped round is over but not finished).
     */
    public boolean isFinished() {
        return levelSD.isFinnished();
    }

    public boolean isFinishedOrSkipped() {
        return finishedOrSkipped;
    }

    public void setFinishedOrSkipped(boolean finishedOrSkipped) {
        this.finishedOrSkipped = finishedOrSkipped;
    }
}
