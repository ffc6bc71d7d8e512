/*
 * Backs the game's Prefs with a single string stored under the key json in the ftdgdx preferences
 * file, reopened through Gdx.app on every call. Every link, package and store request goes through
 * openUrl, so each is appended to opened before the browse flag decides whether anything actually
 * opens.
 */
package com.cyvanix.ftdgdx.desktop;

import com.alvovia.game.Prefs;
import com.alvovia.log.Logger;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game's Prefs and platform service on the desktop: the JSON string in libGDX preferences;
 * links and store pages open in the browser (apps are never installed here, so an app opens as its
 * store page); shares are logged. Everything opened or shared is recorded in order.
 */
public class DesktopPlatform implements Prefs {
    private static final String STORE = "https://play.google.com/store/apps/details?id=";

    /** URLs opened, and "share: title text" for shares. */
    public final List<String> opened = new CopyOnWriteArrayList<>();
    /** Whether openUrl starts the browser (the launcher sets it; tests only record). */
    public boolean browse;

    private Preferences prefs() {
        return Gdx.app.getPreferences("ftdgdx");
    }

    public String getString() {
        // Returns null when no state has been stored yet.
        return prefs().getString("json", null);
    }

    public void putString(String json) {
        // Stays in memory until flush writes it out.
        prefs().putString("json", json);
    }

    public void flush() {
        prefs().flush();
    }

    public void remove(String key) {
        prefs().remove(key);
    }

    public void openUrl(String url) {
        opened.add(url);
        if (browse) {
            Gdx.net.openURI(url);
        }
    }

    public String getStoreLink() {
        // The game's own package id on the same store prefix that openPackage uses.
        return STORE + "com.cyvanix.ftdgdx";
    }

    public void openPackage(String packageId) {
        openUrl(STORE + packageId);
    }

    public void openStore() {
        openUrl(getStoreLink());
    }

    public void share(String title, String text) {
        Logger.getInstance().info("Share: " + title + " " + text);
        // Shares are recorded but never passed to openUrl, so browse has no effect on them.
        opened.add("share: " + title + " " + text);
    }
}
