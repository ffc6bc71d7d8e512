package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * Stand-in for the Google Mobile Ads interstitial (the ad service can't be had here). loadAd
 * answers the listener on the main thread: received when an ad unit id is set, failed (invalid
 * request) otherwise. show() shows a received ad as a plain dialog; closing it calls the
 * listener's onAdClosed().
 */
public class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // With no ad unit id this reports code 1, where Google Mobile Ads throws
                // IllegalStateException from loadAd instead; with one it always succeeds, with no
                // network request.
                loaded = adUnitId != null && !adUnitId.isEmpty();
                if (listener == null) return;
                if (loaded) listener.onAdLoaded();
                else listener.onAdFailedToLoad(1); // invalid request
            }
        });
    }

    /** Shows the loaded ad; does nothing when none is loaded. */
    public void show() {
        if (!loaded) return;
        loaded = false;
        Dialog dialog = new Dialog(context);
        TextView label = new TextView(context);
        label.setText("AdMob interstitial " + adUnitId);
        dialog.setContentView(label);
        dialog.setOnDismissListener(d -> {
            if (listener != null) listener.onAdClosed();
        });
        dialog.show();
    }
}
