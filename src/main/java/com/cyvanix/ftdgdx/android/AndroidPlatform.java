/*
 * Android implementation of the game's Prefs and platform calls for one activity. All game data is
 * a single JSON string under one key in a private SharedPreferences file, read and written through
 * AndroidPreferences, whose puts apply at once. The link, store, app-launch and share calls each
 * build an intent and start it from the activity.
 */
package com.cyvanix.ftdgdx.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alvovia.game.Prefs;
import com.badlogic.gdx.Preferences;

/**
 * The game's Prefs and platform service on Android: the JSON string in SharedPreferences; links
 * open in the browser, an installed app opens itself and one that is not its market page, shares
 * go through Android's chooser.
 */
public class AndroidPlatform implements Prefs {
    private final Activity activity;
    private final Preferences prefs;

    public AndroidPlatform(Activity activity) {
        this.activity = activity;
        // One private file for the whole game; the JSON below lives under its "json" key.
        prefs = new AndroidPreferences(activity.getSharedPreferences("ftdgdx", Activity.MODE_PRIVATE));
    }

    public String getString() {
        // Null until a first putString has stored something.
        return prefs.getString("json", null);
    }

    public void putString(String json) {
        // Applied at once by AndroidPreferences; flush adds nothing beyond that.
        prefs.putString("json", json);
    }

    public void flush() {
        prefs.flush();
    }

    public void remove(String key) {
        // Removes any key from the same file, including "json" itself.
        prefs.remove(key);
    }

    public void openUrl(String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public String getStoreLink() {
        // Web link to this app's store listing, built from the package name.
        return "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
    }

    public void openPackage(String packageId) {
        // Null when the package is not installed or has no launchable activity; then its market
        // page opens instead.
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(packageId);
        if (launch != null) {
            activity.startActivity(launch);
        } else {
            openUrl("market://details?id=" + packageId);
        }
    }

    public void openStore() {
        openUrl("market://details?id=" + activity.getPackageName());
    }

    public void share(String title, String text) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, text);
        // The chooser uses the same title as the subject line.
        activity.startActivity(Intent.createChooser(send, title));
    }
}
