package com.purplebrain.adbuddiz.sdk;

/**
 * Stand-in for AdBuddiz's error codes (the ad service can't be had here).
 */
public enum AdBuddizError {
    MISSING_PUBLISHER_KEY,
    NO_MORE_AVAILABLE_CACHED_ADS
}
