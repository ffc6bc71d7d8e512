/*
 * An interstitial part that AdBlockAdapter builds for SELF_GAME with subTypeId "toDialog". It
 * extends AdPart directly, so it has no package or reward.
 */
package com.alvovia.common.ads.storage.v2;

import com.alvovia.common.AdModels.AdPlacement;

/**
 * An interstitial slot that shows the self-promo dialog of another placement instead.
 */
public class AdSelfPromoInterstitialToDialogPart extends AdPart {
    private AdPlacement where;

    /**
     * Passes empty base values, and Gson then fills the inherited fields and where from the JSON.
     */
    public AdSelfPromoInterstitialToDialogPart() {
        super(null, null, null, 0, null);
    }

    public AdPlacement getWhere() {
        return where;
    }
}
