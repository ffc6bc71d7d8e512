/*
 * Adapts Android's SharedPreferences to libGDX's Preferences interface. Every write opens its own
 * editor and applies it at once, and reads go straight to SharedPreferences. Getters without a
 * default fall back to false, zero or the empty string.
 */
package com.cyvanix.ftdgdx.android;

import android.content.SharedPreferences;

import com.badlogic.gdx.Preferences;

import java.util.Map;

/**
 * libGDX preferences over Android's SharedPreferences. Each put is applied at once (reads see it
 * straight away and Android writes it out), so flush has nothing left to do.
 */
public class AndroidPreferences implements Preferences {
    private final SharedPreferences prefs;

    public AndroidPreferences(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public Preferences putBoolean(String key, boolean val) {
        // A new editor per put: writes are applied one key at a time, never batched.
        prefs.edit().putBoolean(key, val).apply();
        return this;
    }

    public Preferences putInteger(String key, int val) {
        prefs.edit().putInt(key, val).apply();
        return this;
    }

    public Preferences putLong(String key, long val) {
        prefs.edit().putLong(key, val).apply();
        return this;
    }

    public Preferences putFloat(String key, float val) {
        prefs.edit().putFloat(key, val).apply();
        return this;
    }

    public Preferences putString(String key, String val) {
        prefs.edit().putString(key, val).apply();
        return this;
    }

    public Preferences put(Map<String, ?> vals) {
        // Entries are written one by one, so a map is not applied atomically; values of other
        // types, and nulls, are skipped without notice.
        for (Map.Entry<String, ?> entry : vals.entrySet()) {
            Object val = entry.getValue();
            if (val instanceof Boolean) putBoolean(entry.getKey(), (Boolean) val);
            else if (val instanceof Integer) putInteger(entry.getKey(), (Integer) val);
            else if (val instanceof Long) putLong(entry.getKey(), (Long) val);
            else if (val instanceof Float) putFloat(entry.getKey(), (Float) val);
            else if (val instanceof String) putString(entry.getKey(), (String) val);
        }
        return this;
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public int getInteger(String key) {
        return getInteger(key, 0);
    }

    public long getLong(String key) {
        return getLong(key, 0);
    }

    public float getFloat(String key) {
        return getFloat(key, 0);
    }

    public String getString(String key) {
        // An absent key reads as the empty string, not null.
        return getString(key, "");
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public int getInteger(String key, int defValue) {
        // A key must be read with the type it was written with; SharedPreferences does not convert
        // between int, long, float and the rest.
        return prefs.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public float getFloat(String key, float defValue) {
        return prefs.getFloat(key, defValue);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public Map<String, ?> get() {
        // Returns whatever getAll gives, with values typed as they were written.
        return prefs.getAll();
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public void clear() {
        // Empties the whole file, not just one game's keys.
        prefs.edit().clear().apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public void flush() {
    }
}
