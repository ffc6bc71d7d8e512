package com.revmob.ads.banner;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for a RevMob banner (the ad service can't be had here): a plain purple box with the word
 * "RevMob" when the session has ads, an empty view otherwise.
 */
public class RevMobBanner extends TextView {

    public RevMobBanner(Activity activity, boolean filled) {
        super(activity);
        if (filled) {
            setText("RevMob");
            setTextColor(Color.WHITE);
            setGravity(Gravity.CENTER);
            setBackgroundColor(0xFF6A1B9A);
        }
    }
}
