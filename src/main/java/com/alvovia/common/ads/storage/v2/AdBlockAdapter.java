/*
 * Registered with Gson for AdBlock, it builds the parts list by hand, because Gson alone would
 * create every part as a plain AdPart and lose each subclass's fields. For each entry it looks at
 * the raw "adType" and "subTypeId" values, chooses a class, and then lets the context deserialize
 * the entry into that class. The context fills all fields, including the inherited ones.
 */
package com.alvovia.common.ads.storage.v2;

import com.alvovia.common.ads.storage.promo.PromoAdPart;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an AdBlock, making each part the class its kind needs: a SELF_GAME part is a banner,
 * dialog or interstitial-to-dialog part by its subTypeId ("banner", "dialog", "toDialog"), else a
 * plain promo part; parts of other networks are plain AdParts.
 */
public class AdBlockAdapter implements JsonDeserializer<AdBlock> {

    @Override
    public AdBlock deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonObject block = json.getAsJsonObject();
        JsonElement probability = block.get("probability");
        List<AdPart> parts = new ArrayList<AdPart>();
        // A missing "parts" array leaves the list empty instead of null, so callers can iterate
        // over it without a check.
        JsonArray array = block.getAsJsonArray("parts");
        if (array != null) {
            for (JsonElement part : array) {
                // Every entry must be a JSON object, because getAsJsonObject throws for anything
                // else. Deserializing through the context keeps any other adapters registered on
                // the same Gson in effect.
                parts.add(context.deserialize(part, partClass(part.getAsJsonObject())));
            }
        }
        // A missing "probability" gives 0.
        return new AdBlock(probability == null ? 0 : probability.getAsInt(), parts);
    }

    private static Class<? extends AdPart> partClass(JsonObject part) {
        JsonElement adType = part.get("adType");
        // A missing adType, or any network other than SELF_GAME, gives a plain AdPart. For
        // example, {"adType":"ADMOB"} becomes AdPart.class.
        if (adType == null || !"SELF_GAME".equals(adType.getAsString())) {
            return AdPart.class;
        }
        JsonElement subType = part.get("subTypeId");
        // A missing subTypeId becomes "" so that the string switch gets no null, and that case
        // then falls to the default PromoAdPart.
        String kind = subType == null ? "" : subType.getAsString();
        switch (kind) {
            case "banner":
                return AdSelfPromoBannerPart.class;
            case "dialog":
                return AdSelfPromoDialogPart.class;
            case "toDialog":
                return AdSelfPromoInterstitialToDialogPart.class;
            default:
                return PromoAdPart.class;
        }
    }
}
