/*
 * A self-promo banner part that AdBlockAdapter builds for subTypeId "banner". It inherits the
 * package and the reward from PromoAdPart.
 */
package com.alvovia.common.ads.storage.v2;

import com.alvovia.common.ads.storage.promo.PromoAdPart;

import java.util.Map;

/**
 * A self-promo banner: its image resource ids per locale, plain and PC variants, and the locale
 * whose entry is the fallback.
 */
public class AdSelfPromoBannerPart extends PromoAdPart {
    /**
     * Both maps are keyed by locale, and Gson leaves them null when the JSON omits them.
     */
    private Map<String, String> port;
    private Map<String, String> portPc;
    private String defaultLoc;

    public Map<String, String> getPort() {
        return port;
    }

    public Map<String, String> getPortPc() {
        return portPc;
    }

    public String getDefaultLoc() {
        return defaultLoc;
    }
}
