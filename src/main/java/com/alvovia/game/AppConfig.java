/*
 * Gives the app's remote settings, currently only the frequency and type of the in-game promo
 * dialog.
 */
package com.alvovia.game;

/**
 * The app's remote settings.
 */
public interface AppConfig {
    Values getConfig();

    /**
     * Settings of the in-game promo dialog.
     */
    interface Values {
        /** Every how many games the dialog shows; 0 means never. */
        int getIngamePromoDlgFrequency();

        int getIngamePromoDlgType();
    }
}
