package com.purplebrain.adbuddiz.sdk.i.b.a;

import com.purplebrain.adbuddiz.sdk.h.ae;
import com.purplebrain.adbuddiz.sdk.i.b.b.b;

import org.w3c.dom.Node;

/**
 * Adds only the type code and the VASTAdTagURI lookup to a.
 */
public final class d extends a {
    public d(Node node) {
        super(node);
    }

    @Override
    public final int e() {
        return b.b;
    }

    public final String f() {
        return ae.d(a, "VASTAdTagURI");
    }

}
