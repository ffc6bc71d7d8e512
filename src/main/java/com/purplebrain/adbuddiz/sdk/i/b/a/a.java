/*
 * Wraps one DOM node and builds three lists from it on demand: the Error and Impression lists
 * through ae.c, and the creative list from three node paths through ae.a and b.a. Each list is
 * cached in its field on first use. a(int) filters d() by each creative's a() value, so it also
 * triggers that build and then reuses it. a() reads the sequence value from the parent node rather
 * than the wrapped one, and subclasses supply e().
 */
package com.purplebrain.adbuddiz.sdk.i.b.a;

import android.annotation.SuppressLint;

import com.purplebrain.adbuddiz.sdk.h.ae;
import com.purplebrain.adbuddiz.sdk.i.b.b.b;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressLint("NewApi")
public abstract class a {
    /**
     * Shared with subclasses; every list below is built from this node.
     */
    protected Node a;
    private List errors = null;
    private List impressions = null;
    private List<b> creatives = null;

    public a(Node node) {
        this.a = node;
    }

    public abstract int e();

    public final Integer a() {
        return ae.f(a.getParentNode(), "sequence");
    }

    /**
     * Returns a new list holding only the creatives whose a() equals sequence. The list is empty
     * when none match.
     */
    public final List<b> a(int sequence) {
        List<b> seqCreatives = new ArrayList<b>();
        for (b creative : d()) {
            //Pick only selected sequential creative.
            if (creative.a() == sequence)
                seqCreatives.add(creative);
        }
        return seqCreatives;
    }

    /**
     * Computed on the first call and reused afterwards, so later changes to the node are not
     * picked up.
     */
    public final List b() {
        if (errors == null)
            errors = ae.c(a, "Error");
        return errors;
    }

    public final List c() {
        if (impressions == null)
            impressions = ae.c(a, "Impression");
        return impressions;
    }

    /**
     * The creative list is built once from the Linear, CompanionAds and NonLinearAds nodes. Nodes
     * for which b.a returns null are dropped.
     */
    public final List<b> d() {
        if (creatives == null) {
            creatives = new ArrayList<b>();
            // The | joins three paths into one query, so Linear, CompanionAds and NonLinearAds
            // nodes all come from a single ae.a call.
            NodeList creativeNodes = ae.a(a, "Creatives/Creative/Linear | Creatives/Creative/CompanionAds | Creatives/Creative/NonLinearAds");
            for (int i = 0; i < creativeNodes.getLength(); i++) {
                b creative = b.a(this, creativeNodes.item(i));
                if (creative != null) {
                    creatives.add(creative);
                }
            }
        }
        return creatives;
    }
}
