/*
 * A self-promo dialog part that AdBlockAdapter builds for subTypeId "dialog". Each text is stored
 * as a per-locale map plus a default string. That pair matches the arguments of
 * LocalizedText.localize(locale, map, default). For example, titleLoc {"en":"Try it"} asked with
 * "de" gives defaultTitle.
 */
package com.alvovia.common.ads.storage.v2;

import com.alvovia.common.ads.storage.promo.PromoAdPart;

import java.util.Map;

/**
 * A self-promo dialog: icon, app name, title and body per locale, with and without a reward, and
 * the defaults used when a locale has no entry.
 */
public class AdSelfPromoDialogPart extends PromoAdPart {
    /**
     * Of all the maps, only icon has no default string field of its own; defaultLoc is a locale
     * key and not a text.
     */
    private Map<String, String> icon;
    private String defaultLoc;
    private Map<String, String> nameLoc;
    private String defaultName;
    private Map<String, String> titleLoc;
    private String defaultTitle;
    private Map<String, String> bodyLoc;
    private String defaultBody;
    /**
     * The NR maps and defaults are separate texts from titleLoc and bodyLoc, so a no-reward
     * variant never falls back to the rewarded wording unless the data repeats it.
     */
    private Map<String, String> titleNR;
    private String defaultTitleNoReward;
    private Map<String, String> bodyNR;
    private String defaultBodyNoReward;

    public Map<String, String> getIcon() {
        return icon;
    }

    public String getDefaultLoc() {
        return defaultLoc;
    }

    public Map<String, String> getNameLoc() {
        return nameLoc;
    }

    public String getDefaultName() {
        return defaultName;
    }

    public Map<String, String> getTitleLoc() {
        return titleLoc;
    }

    public String getDefaultTitle() {
        return defaultTitle;
    }

    public Map<String, String> getBodyLoc() {
        return bodyLoc;
    }

    public String getDefaultBody() {
        return defaultBody;
    }

    public Map<String, String> getTitleNR() {
        return titleNR;
    }

    public String getDefaultTitleNoReward() {
        return defaultTitleNoReward;
    }

    public Map<String, String> getBodyNR() {
        return bodyNR;
    }

    public String getDefaultBodyNoReward() {
        return defaultBodyNoReward;
    }
}
