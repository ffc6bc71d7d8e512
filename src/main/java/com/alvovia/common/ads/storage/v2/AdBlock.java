/*
 * Holds one placement's ad settings as AdBlockAdapter builds them.
 */
package com.alvovia.common.ads.storage.v2;

import java.util.List;

/**
 * The ads of one placement: the percent chance that it serves one at all, and the weighted parts
 * to pick from.
 */
public class AdBlock {
    /**
     * A percent value; a block read without "probability" gets 0 here.
     */
    private int probability;
    /**
     * This list is never null after AdBlockAdapter, which gives an empty list when "parts" is
     * missing.
     */
    private List<AdPart> parts;

    public AdBlock(int probability, List<AdPart> parts) {
        this.probability = probability;
        this.parts = parts;
    }

    public int getProbability() {
        return probability;
    }

    public List<AdPart> getParts() {
        return parts;
    }
}
