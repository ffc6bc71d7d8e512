package com.alvovia.game;

/**
 * Stores one JSON string; getString and putString take no key.
 */
public interface Prefs {
    public String getString();

    public void putString(String json);

    public void flush();

    public void remove(String key);
}
