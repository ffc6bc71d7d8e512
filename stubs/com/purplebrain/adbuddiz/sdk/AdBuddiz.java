package com.purplebrain.adbuddiz.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

/**
 * Stand-in for the AdBuddiz SDK (the ad service can't be had here). With a publisher key,
 * cacheAds caches one ad (didCacheAd) and showAd shows it as a plain dialog (didShowAd, and
 * didHideAd when it is closed); without a key or a cached ad, showAd reports didFailToShowAd.
 */
public final class AdBuddiz {
    private static String publisherKey;
    private static AdBuddizDelegate delegate;
    private static boolean cached;

    private AdBuddiz() {
    }

    public static void setPublisherKey(String key) {
        publisherKey = key;
    }

    public static void setDelegate(AdBuddizDelegate d) {
        delegate = d;
    }

    public static void cacheAds(Activity activity) {
        if (publisherKey == null || publisherKey.isEmpty()) return;
        cached = true;
        if (delegate != null) delegate.didCacheAd();
    }

    public static void showAd(Activity activity) {
        if (publisherKey == null || publisherKey.isEmpty() || !cached) {
            if (delegate != null) delegate.didFailToShowAd(publisherKey == null || publisherKey.isEmpty()
                    ? AdBuddizError.MISSING_PUBLISHER_KEY : AdBuddizError.NO_MORE_AVAILABLE_CACHED_ADS);
            return;
        }
        Dialog dialog = new Dialog(activity);
        TextView label = new TextView(activity);
        label.setText("AdBuddiz");
        dialog.setContentView(label);
        dialog.setOnDismissListener(d -> {
            cacheAds(activity);
            if (delegate != null) delegate.didHideAd();
        });
        cached = false;
        dialog.show();
        if (delegate != null) delegate.didShowAd();
    }

    public static void onDestroy() {
        cached = false;
    }
}
