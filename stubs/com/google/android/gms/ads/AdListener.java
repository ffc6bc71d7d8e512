package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads listener (the ad service can't be had here): onAdLoaded()
 * when an ad is received, onAdFailedToLoad(code) when none is, onAdClosed() when a shown ad is
 * closed.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
