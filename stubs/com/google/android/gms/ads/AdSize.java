package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads banner size (the ad service can't be had here): a width and a
 * height in dp.
 */
public final class AdSize {
    /** The standard 320x50 banner. */
    public static final AdSize BANNER = new AdSize(320, 50);

    final int width;
    final int height;

    /**
     * This constructor is package-private here; Google Mobile Ads makes it public.
     */
    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
