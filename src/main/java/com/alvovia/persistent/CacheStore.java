/*
 * Maps a folder and a name to a local file handle and saves bytes there by overwriting; failures
 * are logged, not thrown.
 */
package com.alvovia.persistent;

import com.alvovia.log.Logger;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

/**
 * Downloaded files kept in the libGDX local files, under a folder per kind.
 */
public class CacheStore {
    /** The cached file (which may not exist yet), or null when there is no name to look for. */
    public FileHandle getFile(String dir, String name) {
        if (name == null) {
            return null;
        }
        // A null folder puts the file at the top of the local files; ("promo", "a.png") gives
        // promo/a.png.
        return Gdx.files.local(dir == null ? name : dir + "/" + name);
    }

    public void save(String dir, String name, byte[] bytes) {
        FileHandle file = getFile(dir, name);
        if (file == null) {
            // Without a name, nothing is written and nothing is logged.
            return;
        }
        try {
            file.writeBytes(bytes, false);
        } catch (Exception e) {
            Logger.getInstance().error("CacheStore: cannot save " + file, e);
        }
    }
}
