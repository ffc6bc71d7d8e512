/*
 * Typed reads and writes over string keys; each getter takes the value returned when the key is
 * absent, and put and remove return a Preferences so calls can chain.
 */
package com.alvovia.game;

/**
 * A key-value store; PrefsWrapper puts it over libGDX's preferences.
 */
public interface Preferences {
    boolean flush();

    boolean contains(String key);

    Preferences remove(String key);

    Preferences putInteger(String key, int value);

    int getInteger(String key, int defValue);

    Preferences putLong(String key, long value);

    long getLong(String key, long defValue);

    Preferences putString(String key, String value);

    String getString(String key, String defValue);

    Preferences putBoolean(String key, boolean value);

    boolean getBoolean(String key, boolean defValue);
}
