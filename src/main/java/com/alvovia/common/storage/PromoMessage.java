/*
 * Holds one main-menu notice as Gson reads it. The text map is keyed by Language constants, which
 * Gson reads by name. The loc field uses the same AdPartLoc filter format as ad parts. The weight
 * works against the other notices in a random pick.
 */
package com.alvovia.common.storage;

import com.alvovia.IMarkerGsonSerializable;
import com.alvovia.common.ads.storage.v2.AdPartLoc;
import com.alvovia.lang.Languages.Language;

import java.util.Map;

/**
 * A notice the main menu shows, from the version info: its text per language, a link or an app
 * to open, the locales it is for and its weight in the random pick.
 */
public class PromoMessage implements IMarkerGsonSerializable {
    /**
     * A language with no entry here has no text for this notice; this class offers no fallback.
     */
    private Map<Language, String> text;
    private String link;
    private String packageId;
    /**
     * Null when the data gives no filter.
     */
    private AdPartLoc loc;
    private int weight;

    public Map<Language, String> getText() {
        return text;
    }

    public String getLink() {
        return link;
    }

    public String getPackageId() {
        return packageId;
    }

    public AdPartLoc getLoc() {
        return loc;
    }

    public int getWeight() {
        return weight;
    }
}
