package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the Google Mobile Ads banner view (the ad service can't be had here): it loads no
 * ad; a request with an ad unit id shows a plain grey box with the unit id in it, and destroy()
 * empties it.
 */
public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest request) {
        removeAllViews();
        // This returns quietly when the unit id or size is missing, where Google Mobile Ads throws
        // IllegalStateException; nothing is ever fetched.
        if (adUnitId == null || adUnitId.isEmpty() || adSize == null) return;
        TextView label = new TextView(getContext());
        label.setText("AdMob " + adUnitId);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        label.setBackgroundColor(Color.DKGRAY);
        float dp = getResources().getDisplayMetrics().density;
        addView(label, new LayoutParams((int) (adSize.width * dp), (int) (adSize.height * dp), Gravity.CENTER));
    }

    /** Destroys the banner. */
    public void destroy() {
        removeAllViews();
    }
}
