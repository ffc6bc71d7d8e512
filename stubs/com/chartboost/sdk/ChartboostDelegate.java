package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

/**
 * Stand-in for Chartboost's delegate (the ad service can't be had here); shouldDisplayInterstitial
 * allows by default, the other methods do nothing unless overridden.
 */
public abstract class ChartboostDelegate {
    public boolean shouldDisplayInterstitial(String location) {
        return true;
    }

    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
    }

    public void didDismissInterstitial(String location) {
    }

    public void didCloseInterstitial(String location) {
    }

    public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error) {
    }

    public void didDismissMoreApps(String location) {
    }

    public void didCloseMoreApps(String location) {
    }
}
