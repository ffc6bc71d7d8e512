/*
 * Wraps a named platform store with typed get and put methods, and also acts as the factory for
 * more stores. The instance made by the public constructor has no store of its own. It can only
 * open stores, through getConfig, which wraps the store, or getPreferences, which returns it raw.
 * Calling get, put or commit on that root instance fails, because prefs is null there.
 */
package com.alvovia.game;

import com.alvovia.prefs.AdConfigProvider;

/**
 * The ad layer's settings: a key-value store whose puts are written by commit(), and the
 * factory of the named stores (getConfig for the ad manager, getPreferences for the rewards).
 */
public class AdConfig implements AdConfigProvider {
    /** Opens the platform's store of the given name. */
    public interface Opener {
        Preferences open(String name);
    }

    private final Opener opener;
    private final Preferences prefs;

    /**
     * Creates the root factory instance, whose prefs field is null.
     */
    public AdConfig(Opener opener) {
        this(opener, null);
    }

    private AdConfig(Opener opener, Preferences prefs) {
        this.opener = opener;
        this.prefs = prefs;
    }

    @Override
    public AdConfig getConfig(String name) {
        // Every call opens the store again and wraps it in a new AdConfig that shares this opener.
        return new AdConfig(opener, opener.open(name));
    }

    public Preferences getPreferences(String name) {
        // Returns the raw store without wrapping it, so its changes are saved by its own flush and
        // not by this class's commit.
        return opener.open(name);
    }

    public String get(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public long get(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public boolean get(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    /**
     * Returns this, so calls can be chained, as in put(a, x).put(b, y).commit().
     */
    public AdConfig put(String key, String value) {
        prefs.putString(key, value);
        return this;
    }

    public AdConfig put(String key, long value) {
        prefs.putLong(key, value);
        return this;
    }

    public AdConfig put(String key, boolean value) {
        prefs.putBoolean(key, value);
        return this;
    }

    public boolean commit() {
        // Puts take effect in the store at once, but they are written out only when commit runs.
        // It returns what the store's flush reports.
        return prefs.flush();
    }
}
