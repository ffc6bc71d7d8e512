package com.purplebrain.adbuddiz.sdk.i.b.b;

import com.purplebrain.adbuddiz.sdk.h.ae;
import com.purplebrain.adbuddiz.sdk.i.b.a.a;

import org.w3c.dom.Node;

/**
 * Stand-in for AdBuddiz's VAST creative (the SDK can't be had here): one Linear, CompanionAds or
 * NonLinearAds node of an ad, with the sequence of its Creative element.
 */
public class b {
    /** Type code of a wrapper ad (d.e()). */
    public static final int b = 2;

    private final int sequence;

    private b(int sequence) {
        this.sequence = sequence;
    }

    /** The creative for a Linear, CompanionAds or NonLinearAds node; null for any other node. */
    public static b a(a ad, Node node) {
        switch (node.getNodeName()) {
            case "Linear": case "CompanionAds": case "NonLinearAds": break;
            default: return null;
        }
        Integer sequence = ae.f(node.getParentNode(), "sequence");
        return new b(sequence == null ? 0 : sequence);
    }

    /** The Creative element's sequence; 0 when it has none. */
    public int a() {
        return sequence;
    }
}
