package com.google.android.gms.ads.a;

import android.content.Context;

/**
 * Stand-in for the Play Services advertising-id client (an ad service, not rebuilt): it answers
 * that no advertising id is available.
 */
public class a_2 {
    /** The advertising-id info of the device: none here. */
    public static a_3 b(Context context) {
        return null;
    }

    /** An advertising-id info. */
    public static class a_3 {
        /** The advertising id. */
        public String a() {
            return null;
        }
    }
}
