package com.google.android.gms.ads.identifier;

import android.content.Context;

/**
 * Stand-in for the Play Services advertising-id client (the ad service can't be had here): it answers
 * that no advertising id is available.
 */
public class AdvertisingIdClient {
    /** The advertising-id info of the device: none here. */
    public static Info getAdvertisingIdInfo(Context context) {
        // Always null here; Play Services returns an Info or throws instead.
        return null;
    }

    /** An advertising-id info. */
    public static class Info {
        /** The advertising id. */
        public String getId() {
            return null;
        }
    }
}
