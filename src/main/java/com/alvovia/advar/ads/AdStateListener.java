package com.alvovia.advar.ads;

import com.alvovia.common.AdModels;

public interface AdStateListener {

    /**
     * Reports per-network ad readiness and visibility changes to listeners.
     */
    void onAdStateChanged(AdModels.AdNetwork adNetwork, boolean ready);
    void onVisibilityChanged(boolean visible);

}
