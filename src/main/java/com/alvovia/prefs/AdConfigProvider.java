/*
 * A single lookup from a name to an AdConfig.
 */
package com.alvovia.prefs;

import com.alvovia.game.AdConfig;

/**
 * Gives the ad settings stored under one name.
 */
public interface AdConfigProvider {
    AdConfig getConfig(String name);
}
