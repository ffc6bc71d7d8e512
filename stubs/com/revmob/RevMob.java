package com.revmob;

import android.app.Activity;

import com.revmob.ads.banner.RevMobBanner;
import com.revmob.ads.fullscreen.RevMobFullscreen;

/**
 * Stand-in for the RevMob SDK session (the ad service can't be had here). start always answers a
 * session; it has ads only when started with an app id: its banners then show a plain box and its
 * fullscreens are received, otherwise banners stay empty and fullscreens are not received.
 */
public class RevMob {
    private final String appId;

    private RevMob(String appId) {
        this.appId = appId;
    }

    public static RevMob start(Activity activity) {
        return start(activity, null);
    }

    public static RevMob start(Activity activity, String appId) {
        return new RevMob(appId);
    }

    boolean hasAds() {
        return appId != null && !appId.isEmpty();
    }

    public RevMobBanner createBanner(Activity activity) {
        return createBanner(activity, null);
    }

    public RevMobBanner createBanner(Activity activity, String placementId) {
        return new RevMobBanner(activity, hasAds());
    }

    public RevMobFullscreen createFullscreen(Activity activity, RevMobAdsListener listener) {
        return createFullscreen(activity, null, listener);
    }

    public RevMobFullscreen createFullscreen(Activity activity, String placementId, RevMobAdsListener listener) {
        return new RevMobFullscreen(activity, hasAds(), listener);
    }
}
