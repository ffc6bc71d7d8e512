package com.alvovia.advar.ads;

public interface AdProviderListener {

    /**
     * Called on attach; SelfPromoController leaves it empty.
     */
    void onProviderAttached(AdProvider adProvider);
}
