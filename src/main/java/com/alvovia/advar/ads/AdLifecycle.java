package com.alvovia.advar.ads;

/**
 * Pause/resume hooks plus queries for ready and loading state.
 */
public interface AdLifecycle {

    void pause();
    void resume();

    boolean isReady();
    boolean isLoading();
}
