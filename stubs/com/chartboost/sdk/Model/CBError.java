package com.chartboost.sdk.Model;

/**
 * Stand-in for Chartboost's error types (the ad service can't be had here).
 */
public final class CBError {

    /** Why an impression could not be loaded. */
    public enum CBImpressionError {
        /**
         * Chartboost's own enum has many more values; only this one exists here.
         */
        SESSION_NOT_STARTED
    }

    private CBError() {
    }
}
