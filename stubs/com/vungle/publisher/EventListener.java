package com.vungle.publisher;

/**
 * Stand-in for Vungle's ad event listener (the ad service can't be had here).
 */
public interface EventListener {
    void onAdEnd(boolean wasCallToActionClicked);

    void onAdPlayableChanged(boolean isAdPlayable);

    void onAdStart();

    void onAdUnavailable(String reason);

    void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis);
}
