package com.alvovia.advar.ads;

import com.alvovia.common.AdModels;

public interface AdStateListener {

    /**
     * Loads the banner (without the network that failed) or removes it; with onUiThread the work is
     * posted to the UI thread.
     */
    void loadBanner(AdModels.AdNetwork failedNetwork, boolean onUiThread);
    void removeBanner(boolean onUiThread);

}
