package com.revmob;

/**
 * Stand-in for RevMob's ad listener (the ad service can't be had here); every method does nothing
 * unless overridden.
 */
public abstract class RevMobAdsListener {
    public void onRevMobSessionIsStarted() {
    }

    public void onRevMobSessionNotStarted(String message) {
    }

    public void onRevMobAdReceived() {
    }

    public void onRevMobAdNotReceived(String message) {
    }

    public void onRevMobAdDisplayed() {
    }

    public void onRevMobAdDismissed() {
    }

    public void onRevMobAdClicked() {
    }

    public void onRevMobEulaIsShown() {
    }

    public void onRevMobEulaWasAcceptedAndDismissed() {
    }

    public void onRevMobEulaWasRejected() {
    }
}
