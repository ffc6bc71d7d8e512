/*
 * A locale filter read from JSON; both fields stay null when the data leaves them out.
 */
package com.alvovia.common.ads.storage.v2;

import java.util.List;

/**
 * A part's locale filter: with locType "in" the part is shown only for the listed (lower-case)
 * locales, with "out" never for them.
 */
public class AdPartLoc {
    private String locType;
    private List<String> locs;

    public String getLocType() {
        return locType;
    }

    public List<String> getLocs() {
        return locs;
    }
}
