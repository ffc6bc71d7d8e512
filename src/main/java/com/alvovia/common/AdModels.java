/*
 * Holds shared enums and is never instantiated: ad placements with their report names, ad sources
 * with a flag for whether they need the network, and the weighing modes for an old promo.
 */
package com.alvovia.common;

import java.util.Locale;

/**
 * The ad layer's shared kinds: where an ad is placed, which network serves it, and how a promo
 * that is no longer new is weighed.
 */
public final class AdModels {
    private AdModels() {
    }

    /** A place in the game where ads are shown; server data names blocks by these constants. */
    public enum AdPlacement {
        MAIN_MENU_NOTICE,
        ADS_OFF_APPS_LIST,
        COINS_FOR_APPS_LIST,
        GAME_WIN_SCREEN_INTERSTITIAL,
        IN_GAME_TEXT_DIALOG,
        END_PACK_TEXT_DIALOG;

        /** The placement's name as stats, rewards and ad networks report it. */
        public String getLocation() {
            // Locale.ROOT makes the lower-casing the same on every device locale, so
            // GAME_WIN_SCREEN_INTERSTITIAL always gives "game_win_screen_interstitial".
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** Who serves an ad: the app itself (SITE, SELF_GAME) or an outside network. */
    public enum AdNetwork {
        /**
         * The flag is false for the two in-app sources and true for every outside network.
         */
        SITE(false),
        SELF_GAME(false),
        ADMOB(true),
        VUNGLE(true),
        CHARTBOOST(true),
        REVMOB(true),
        ADBUDDIZ(true);

        private final boolean network;

        AdNetwork(boolean network) {
            this.network = network;
        }

        public boolean requiresNetwork() {
            return network;
        }
    }

    /** How a self-promo that is no longer new is weighed: a sixth of its weight, zero, or as is. */
    public enum AdFetchMode {
        DEVIDE,
        SKIP,
        USE_AS_IS
    }
}
