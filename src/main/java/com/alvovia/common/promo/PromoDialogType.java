package com.alvovia.common.promo;

import com.alvovia.common.AdModels;

/**
 * Which in-game promo dialog a game shows (the type number from the app config) and the ad
 * placement it is shown for.
 */
public class PromoDialogType {
    private final int type;
    private final AdModels.AdPlacement placement;

    private PromoDialogType(int type, AdModels.AdPlacement placement) {
        this.type = type;
        this.placement = placement;
    }

    public static PromoDialogType of(int type, AdModels.AdPlacement placement) {
        return new PromoDialogType(type, placement);
    }

    public int getType() {
        return type;
    }

    public AdModels.AdPlacement getPlacement() {
        return placement;
    }
}
