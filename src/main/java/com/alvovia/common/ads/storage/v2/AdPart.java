/*
 * The base ad part, with the fields common to every candidate; subclasses add self-promo data.
 * Gson fills instances by reflection, and adType is read from the enum constant's name in the
 * JSON.
 */
package com.alvovia.common.ads.storage.v2;

import com.alvovia.common.AdModels.AdNetwork;

/**
 * One candidate of an ad block: the network that serves it, its unit id, a sub type (a network's
 * ad kind, or the self-promo kind that AdBlockAdapter reads), its weight in the pick and an
 * optional locale filter.
 */
public class AdPart {
    private AdNetwork adType;
    private String id;
    private String subTypeId;
    private int weight;
    private AdPartLoc loc;

    public AdPart(AdNetwork adType, String id, String subTypeId, int weight, AdPartLoc loc) {
        this.adType = adType;
        this.id = id;
        this.subTypeId = subTypeId;
        this.weight = weight;
        this.loc = loc;
    }

    public AdNetwork getAdType() {
        return adType;
    }

    public String getId() {
        return id;
    }

    public String getSubTypeId() {
        return subTypeId;
    }

    public int getWeight() {
        return weight;
    }

    public AdPartLoc getLoc() {
        return loc;
    }

    /**
     * Gives a short tag for logs, built from the network, sub type, id and weight. For example,
     * ADMOB, sub type "x", id "u1" and weight 3 give "ADMOB/x/u1 w:3".
     */
    @Override
    public String toString() {
        // Null fields are printed as "null" rather than throwing an exception.
        return adType + "/" + subTypeId + "/" + id + " w:" + weight;
    }
}
