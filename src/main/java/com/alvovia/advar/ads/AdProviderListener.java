package com.alvovia.advar.ads;

public interface AdProviderListener {

    /**
     * Called when new ad data is stored; SelfPromoController leaves it empty.
     */
    void onProviderUpdated(AdProvider adProvider);
}
