package com.vungle.publisher;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * Stand-in for the Vungle SDK (the ad service can't be had here). init succeeds with a non-empty
 * app id; playAd then shows a plain dialog (onAdStart, and onAdEnd when it is closed), otherwise
 * the listeners hear onAdUnavailable.
 */
public class VunglePub {
    private static final VunglePub instance = new VunglePub();

    private Context context;
    private EventListener[] listeners = new EventListener[0];
    private boolean paused;

    public static VunglePub getInstance() {
        return instance;
    }

    public boolean init(Context context, String appId) {
        this.context = appId != null && !appId.isEmpty() ? context : null;
        return this.context != null;
    }

    public void setEventListeners(EventListener... listeners) {
        this.listeners = listeners;
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    public void playAd() {
        if (context == null || paused) {
            for (EventListener l : listeners) l.onAdUnavailable(context == null ? "not initialized" : "paused");
            return;
        }
        Dialog dialog = new Dialog(context);
        TextView label = new TextView(context);
        label.setText("Vungle video");
        dialog.setContentView(label);
        dialog.setOnDismissListener(d -> {
            for (EventListener l : listeners) l.onAdEnd(false);
        });
        dialog.show();
        for (EventListener l : listeners) l.onAdStart();
    }
}
