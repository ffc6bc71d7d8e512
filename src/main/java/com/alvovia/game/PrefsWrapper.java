/*
 * Adapts libGDX preferences to the project's Preferences interface by forwarding each call
 * unchanged to the wrapped object. The put and remove methods return this so calls can be chained.
 * flush always reports true, so a failed write shows up only as an exception thrown by the wrapped
 * flush. DefaultRewardService catches such exceptions and treats them as a failed save.
 */
package com.alvovia.game;

public class PrefsWrapper implements Preferences {
    private com.badlogic.gdx.Preferences prefs;

    public PrefsWrapper(com.badlogic.gdx.Preferences prefs) {
        this.prefs = prefs;
    }

    @Override
    public boolean flush() {
        prefs.flush();
        // Reached only when the wrapped flush returned normally.
        return true;
    }

    @Override
    public boolean contains(String key) {
        return prefs.contains(key);
    }

    @Override
    public Preferences remove(String key) {
        prefs.remove(key);
        return this;
    }

    @Override
    public Preferences putInteger(String key, int value) {
        prefs.putInteger(key, value);
        return this;
    }

    @Override
    public int getInteger(String key, int defValue) {
        return prefs.getInteger(key, defValue);
    }

    @Override
    public Preferences putLong(String key, long value) {
        prefs.putLong(key, value);
        return this;
    }

    @Override
    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    @Override
    public Preferences putString(String key, String value) {
        prefs.putString(key, value);
        return this;
    }

    @Override
    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    @Override
    public Preferences putBoolean(String key, boolean value) {
        prefs.putBoolean(key, value);
        return this;
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }
}
