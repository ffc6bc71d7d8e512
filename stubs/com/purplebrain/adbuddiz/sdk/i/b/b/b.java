package com.purplebrain.adbuddiz.sdk.i.b.b;

import com.purplebrain.adbuddiz.sdk.h.ae;
import com.purplebrain.adbuddiz.sdk.i.b.a.a_2;

import org.w3c.dom.Node;

/**
 * Stand-in for AdBuddiz's VAST creative (the SDK can't be had here): one Linear, CompanionAds or
 * NonLinearAds node of an ad, with the sequence of its Creative element.
 */
public class b {
    /** Type codes of an ad (a_2.e()): in-line, wrapper. */
    public static final int a = 1, b = 2;
    /** Kinds of a creative. */
    static final int LINEAR = 3, COMPANION = 4, NON_LINEAR = 5;

    private final a_2 ad;
    private final int kind;
    private final int sequence;

    private b(a_2 ad, int kind, int sequence) {
        this.ad = ad;
        this.kind = kind;
        this.sequence = sequence;
    }

    /** The creative for a Linear, CompanionAds or NonLinearAds node; null for any other node. */
    public static b a(a_2 ad, Node node) {
        int kind;
        switch (node.getNodeName()) {
            case "Linear": kind = LINEAR; break;
            case "CompanionAds": kind = COMPANION; break;
            case "NonLinearAds": kind = NON_LINEAR; break;
            default: return null;
        }
        Integer sequence = ae.f(node.getParentNode(), "sequence");
        return new b(ad, kind, sequence == null ? 0 : sequence);
    }

    /** The Creative element's sequence; 0 when it has none. */
    public int a() {
        return sequence;
    }
}
