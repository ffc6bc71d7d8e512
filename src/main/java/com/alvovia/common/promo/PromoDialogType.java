/*
 * A factory that always returns a new instance with no fields, so the result is the same whatever
 * type and placement are passed.
 */
package com.alvovia.common.promo;

import com.alvovia.common.AdModels;

/**
 * Which in-game promo dialog a game shows (the type number from the app config) for an ad
 * placement. Nothing reads them back, so it keeps neither.
 */
public class PromoDialogType {
    public static PromoDialogType of(int type, AdModels.AdPlacement placement) {
        return new PromoDialogType();
    }
}
