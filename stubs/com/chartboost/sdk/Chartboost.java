/*
 * Mimics the Chartboost SDK's static session with in-memory sets of cached locations and one
 * showing dialog; in this stub, caching succeeds at once once a non-empty id and signature are
 * given, whereas the real SDK fetches ads over the network.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Chartboost SDK (the ad service can't be had here). Once started with an app id
 * and signature, caching an interstitial or "more apps" page for a location succeeds and showing it
 * opens a plain dialog (closing it reports close and dismiss); before that, loads fail with
 * SESSION_NOT_STARTED; onDestroy ends the session. onBackPressed closes a showing impression and
 * reports whether there was one.
 */
public final class Chartboost {
    private static Activity activity;
    private static boolean started;
    private static ChartboostDelegate delegate;
    private static final Set<String> cachedInterstitials = new HashSet<>();
    private static final Set<String> cachedMoreApps = new HashSet<>();
    private static Dialog showing;

    private Chartboost() {
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        Chartboost.activity = activity;
        started = appId != null && !appId.isEmpty() && appSignature != null && !appSignature.isEmpty();
    }

    public static void setDelegate(ChartboostDelegate delegate) {
        Chartboost.delegate = delegate;
    }

    public static void onCreate(Activity a) {
        activity = a;
    }

    public static void onStart(Activity a) {
        activity = a;
    }

    public static void onResume(Activity a) {
        activity = a;
    }

    public static void onPause(Activity a) {
    }

    public static void onStop(Activity a) {
    }

    public static void onDestroy(Activity a) {
        if (showing != null) showing.dismiss();
        cachedInterstitials.clear();
        cachedMoreApps.clear();
        activity = null;
        started = false;
    }

    public static boolean onBackPressed() {
        Dialog dialog = showing;
        if (dialog == null) return false;
        showing = null;
        dialog.dismiss();
        return true;
    }

    public static boolean hasInterstitial(String location) {
        return cachedInterstitials.contains(location);
    }

    public static void cacheInterstitial(String location) {
        if (started) cachedInterstitials.add(location);
        else if (delegate != null) delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.SESSION_NOT_STARTED);
    }

    public static void cacheMoreApps(String location) {
        if (started) cachedMoreApps.add(location);
        else if (delegate != null) delegate.didFailToLoadMoreApps(location, CBError.CBImpressionError.SESSION_NOT_STARTED);
    }

    public static void showInterstitial(final String location) {
        cacheInterstitial(location);
        if (!cachedInterstitials.remove(location)) return;
        if (delegate != null && !delegate.shouldDisplayInterstitial(location)) {
            cachedInterstitials.add(location);
            return;
        }
        show("Chartboost interstitial", () -> {
            if (delegate != null) {
                delegate.didCloseInterstitial(location);
                delegate.didDismissInterstitial(location);
            }
        });
    }

    public static void showMoreApps(final String location) {
        cacheMoreApps(location);
        if (!cachedMoreApps.remove(location)) return;
        show("Chartboost more apps", () -> {
            if (delegate != null) {
                delegate.didCloseMoreApps(location);
                delegate.didDismissMoreApps(location);
            }
        });
    }

    /**
     * In this stub a plain dialog with a text label stands in for a real Chartboost ad, and
     * nothing is shown while no activity is set.
     */
    private static void show(String text, final Runnable onClosed) {
        if (activity == null) return;
        final Dialog dialog = new Dialog(activity);
        TextView label = new TextView(activity);
        label.setText(text);
        dialog.setContentView(label);
        dialog.setOnDismissListener(d -> {
            if (showing == dialog) showing = null;
            onClosed.run();
        });
        showing = dialog;
        dialog.show();
    }
}
