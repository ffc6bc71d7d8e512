/*
 * Counts down a random number of ticks and, when the count reaches zero or the caller is disposed,
 * whichever comes first, calls the game's onShow unless ads are blocked; the done flag limits this
 * to at most one call per instance.
 */
package com.cyvanix.ftdgdx.ads;

import com.cyvanix.ftdgdx.MainGame;
import com.alvovia.log.Logger;

import java.util.Random;

/**
 * Class for showing interstitial ads
 */
public class InterstitialCaller {

    private int remainingTicks;
    private Random random;
    private boolean done;
    private MainGame game;

    public InterstitialCaller(MainGame game, float min, float rand) {
        this.game = game;
        done = false;
        random = new Random(System.currentTimeMillis());
        // Example: min 0.5, rand 1 and nextFloat 0.25 give (0.5 + 0.25) * 60 = 45 ticks.
        remainingTicks = (int)((min + random.nextFloat() * rand) * 60);
    }

    public void tick() {
        if (!done && remainingTicks > 0 && --remainingTicks == 0) {
            done = true;
            if (canShow()) {
                game.onShow();
            }
        }
    }
    public void dispose() {
        Logger.getInstance().debug("InterstitialCaller: dispose");
        if (!done) {
            done = true;
            if (canShow()) {
                game.onShow();
            }
        }
    }

    private boolean canShow() {
        return !game.isAdsBlocked();
    }
}
