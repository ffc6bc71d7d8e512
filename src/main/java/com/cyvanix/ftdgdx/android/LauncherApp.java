/*
 * Serves as Gdx.app on Android before any libGDX view exists. It routes libGDX logging to
 * Android's Log, preferences to the activity's SharedPreferences, posted runnables to the UI
 * thread and exit to finishing the activity. It reads the game back from the launcher, which
 * creates this object before the game exists.
 */
package com.cyvanix.ftdgdx.android;

import android.os.Build;
import android.os.Debug;
import android.util.Log;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Clipboard;

/**
 * Gdx.app of the Android start while no libGDX view runs (libGDX's Android backend needs native
 * GL): preferences are the activity's SharedPreferences, logs go to Android's log, posted runnables
 * run on the UI thread and exit finishes the activity. Graphics, audio, input, files, net and the
 * clipboard come with the view, so they are null here, and no libGDX lifecycle listener is called.
 */
public class LauncherApp implements Application {
    private final AndroidLauncher activity;
    /**
     * With the libGDX levels (LOG_ERROR below LOG_INFO below LOG_DEBUG), the default writes info
     * and error messages and drops debug.
     */
    private int logLevel = LOG_INFO;
    /**
     * Kept only for getApplicationLogger; the log methods write to Android's Log directly.
     */
    private ApplicationLogger logger;

    public LauncherApp(AndroidLauncher activity) {
        this.activity = activity;
    }

    public ApplicationListener getApplicationListener() {
        // Reads the launcher's field on each call, so it is null while MainGame is still being
        // constructed.
        return activity.game;
    }

    public Graphics getGraphics() {
        return null;
    }

    public Audio getAudio() {
        return null;
    }

    public Input getInput() {
        return null;
    }

    public Files getFiles() {
        return null;
    }

    public Net getNet() {
        return null;
    }

    public void log(String tag, String message) {
        // Info messages need a level of LOG_INFO or higher; LOG_ERROR alone silences them.
        if (logLevel >= LOG_INFO) Log.i(tag, message);
    }

    public void log(String tag, String message, Throwable exception) {
        if (logLevel >= LOG_INFO) Log.i(tag, message, exception);
    }

    public void error(String tag, String message) {
        // Errors are written at every level except LOG_NONE.
        if (logLevel >= LOG_ERROR) Log.e(tag, message);
    }

    public void error(String tag, String message, Throwable exception) {
        if (logLevel >= LOG_ERROR) Log.e(tag, message, exception);
    }

    public void debug(String tag, String message) {
        // Written only when the level has been raised to LOG_DEBUG.
        if (logLevel >= LOG_DEBUG) Log.d(tag, message);
    }

    public void debug(String tag, String message, Throwable exception) {
        if (logLevel >= LOG_DEBUG) Log.d(tag, message, exception);
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public void setApplicationLogger(ApplicationLogger applicationLogger) {
        logger = applicationLogger;
    }

    public ApplicationLogger getApplicationLogger() {
        return logger;
    }

    public ApplicationType getType() {
        return ApplicationType.Android;
    }

    public int getVersion() {
        // Reports the Android SDK level as the version.
        return Build.VERSION.SDK_INT;
    }

    public long getJavaHeap() {
        // Java heap in use: the total heap minus its free part, in bytes.
        return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    }

    public long getNativeHeap() {
        return Debug.getNativeHeapAllocatedSize();
    }

    public Preferences getPreferences(String name) {
        // A new wrapper on each call, but the same name always reaches the same private
        // preferences file.
        return new AndroidPreferences(activity.getSharedPreferences(name, AndroidLauncher.MODE_PRIVATE));
    }

    public Clipboard getClipboard() {
        return null;
    }

    public void postRunnable(Runnable runnable) {
        // runOnUiThread runs the task immediately when called on the UI thread and queues it
        // otherwise, so onResume's checkRewards runs before onResume returns.
        activity.runOnUiThread(runnable);
    }

    public void exit() {
        // Finishing the activity leads it through onPause, onStop and onDestroy, which tear the
        // game down.
        activity.finish();
    }

    /**
     * Listeners are dropped, so none ever receives a libGDX pause, resume or dispose.
     */
    public void addLifecycleListener(LifecycleListener listener) {
    }

    public void removeLifecycleListener(LifecycleListener listener) {
    }
}
