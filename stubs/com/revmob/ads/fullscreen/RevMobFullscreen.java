package com.revmob.ads.fullscreen;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.revmob.RevMobAdsListener;

/**
 * Stand-in for a RevMob fullscreen ad (the ad service can't be had here). On creation it answers
 * the listener on the main thread: received when the session has ads, not received otherwise.
 * show() displays a received ad as a plain dialog; closing it reports the ad dismissed.
 */
public class RevMobFullscreen {
    private final Activity activity;
    private final boolean received;
    private final RevMobAdsListener listener;

    public RevMobFullscreen(Activity activity, final boolean received, final RevMobAdsListener listener) {
        this.activity = activity;
        this.received = received;
        this.listener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (received) listener.onRevMobAdReceived();
                else listener.onRevMobAdNotReceived("no app id");
            }
        });
    }

    public void show() {
        if (!received) return;
        Dialog dialog = new Dialog(activity);
        TextView label = new TextView(activity);
        label.setText("RevMob fullscreen");
        dialog.setContentView(label);
        dialog.setOnDismissListener(d -> {
            if (listener != null) listener.onRevMobAdDismissed();
        });
        dialog.show();
        if (listener != null) listener.onRevMobAdDisplayed();
    }
}
