package com.alvovia.game;

/**
 * Stores one JSON string; getString and putString take no key. It is also the platform service
 * that opens links, store pages and other apps and shares text.
 */
public interface Prefs {
    public String getString();

    public void putString(String json);

    public void flush();

    public void remove(String key);

    public void openUrl(String url);

    /** Link to this game's store page. */
    public String getStoreLink();

    /** Opens the app with this package id, or its store page when it is not installed. */
    public void openPackage(String packageId);

    /** Opens this game's store page. */
    public void openStore();

    public void share(String title, String text);
}
