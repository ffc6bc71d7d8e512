/*
 * A self-promo ad part that adds the promoted package and its coin reward to the fields of AdPart.
 */
package com.alvovia.common.ads.storage.promo;

import com.alvovia.common.ads.storage.v2.AdPart;

/**
 * A self-promo part: the promoted app's package and the coins its install rewards.
 */
public class PromoAdPart extends AdPart {
    private String packageId;
    private int reward;

    /**
     * Passes empty base values, so the inherited fields and this class's own fields stay unset
     * until Gson fills them from the JSON.
     */
    public PromoAdPart() {
        super(null, null, null, 0, null);
    }

    public String getPackageId() {
        return packageId;
    }

    public int getReward() {
        return reward;
    }
}
