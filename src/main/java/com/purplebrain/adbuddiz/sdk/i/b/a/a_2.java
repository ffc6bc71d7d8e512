package com.purplebrain.adbuddiz.sdk.i.b.a;

import android.annotation.SuppressLint;

import com.purplebrain.adbuddiz.sdk.h.ae;
import com.purplebrain.adbuddiz.sdk.i.b.b.b;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressLint("NewApi")
public abstract class a_2 {
    protected Node a;
    private List b_3 = null;
    private List c = null;
    private List<b> d = null;

    public a_2(Node node) {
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
        if (b_3 == null)
            b_3 = ae.c(a, "Error");
        return b_3;
    }

    public final List c() {
        if (c == null)
            c = ae.c(a, "Impression");
        return c;
    }

    /**
     * The creative list is built once from the Linear, CompanionAds and NonLinearAds nodes. Nodes
     * for which b.a returns null are dropped.
     */
    public final List<b> d() {
        if (d == null) {
            d = new ArrayList<b>();
            NodeList creativeNodes = ae.a(a, "Creatives/Creative/Linear | Creatives/Creative/CompanionAds | Creatives/Creative/NonLinearAds");
            for (int i = 0; i < creativeNodes.getLength(); i++) {
                b creative = b.a(this, creativeNodes.item(i));
                if (creative != null) {
                    d.add(creative);
                }
            }
        }
        return d;
    }
}
