package com.alvovia.advar.ads;

/**
 * Pause/resume hooks plus queries for a shown ad and the back press.
 */
public interface AdLifecycle {

    void pause();
    void resume();

    boolean isReady();
    boolean onBackPressed();
}
