/*
 * Counts the screen texture packs and reports progress for each one, while checking that every
 * pack has an atlas.
 */
package com.alvovia.engine;

import com.alvovia.loading.ProgressListener;
import com.alvovia.ui.Pair;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import java.util.List;

/**
 * Takes in the texture packs of the screens, reporting each one to a ProgressListener.
 */
public class ScreenLoader {
    /** Returns false when a pack's atlas is missing. */
    public boolean load(List<Pair<String, TextureAtlas>> packs, ProgressListener listener) {
        boolean loaded = true;
        int done = 0;
        for (Pair<String, TextureAtlas> pack : packs) {
            // &= does not short-circuit, so a missing atlas does not stop the loop, and progress
            // is still reported for every pack. An empty list reports nothing and returns true.
            loaded &= pack.second != null;
            // Reports the 1-based count against the total, so three packs give (1,3), (2,3) and
            // (3,3).
            listener.onProgress(++done, packs.size());
        }
        return loaded;
    }
}
