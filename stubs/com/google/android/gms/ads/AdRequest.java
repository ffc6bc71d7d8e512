package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads request (the ad service can't be had here): it carries
 * nothing; the stand-in views and interstitials answer every request the same way.
 */
public final class AdRequest {

    AdRequest() {
    }

    public static class Builder {
        /** Builds the request. */
        public AdRequest build() {
            // The request carries no targeting or test-device settings here, unlike Google's
            // Builder.
            return new AdRequest();
        }
    }
}
