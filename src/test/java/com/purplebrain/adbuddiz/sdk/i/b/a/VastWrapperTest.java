/*
 * Parses a fixed VAST 2.0 document with one Wrapper ad, builds d on its Wrapper element and checks
 * what it is expected to read; each test parses afresh, so no state carries between tests.
 */
package com.purplebrain.adbuddiz.sdk.i.b.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

public class VastWrapperTest {

    /**
     * The spaces around the CDATA tag URI and around the second impression test trimming; of the
     * four Creative elements, two share sequence 1, one has 2, and the last holds only Other and
     * has no sequence.
     */
    private static final String VAST = "<VAST version=\"2.0\"><Ad id=\"1\" sequence=\"4\"><Wrapper>"
            + "<AdSystem>x</AdSystem><VASTAdTagURI><![CDATA[ http://ads.example/tag ]]></VASTAdTagURI>"
            + "<Error>http://ads.example/err</Error>"
            + "<Impression>http://ads.example/imp1</Impression><Impression> http://ads.example/imp2 </Impression>"
            + "<Creatives><Creative sequence=\"1\"><Linear/></Creative>"
            + "<Creative sequence=\"1\"><CompanionAds/></Creative>"
            + "<Creative sequence=\"2\"><NonLinearAds/></Creative>"
            + "<Creative><Other/></Creative></Creatives>"
            + "</Wrapper></Ad></VAST>";

    private static d wrapper() throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(VAST.getBytes(StandardCharsets.UTF_8)));
        // Passes the Wrapper element itself; the expected sequence 4 below sits on its parent Ad.
        Node node = doc.getElementsByTagName("Wrapper").item(0);
        return new d(node);
    }

    @Test
    public void readsWrapperAd() throws Exception {
        d ad = wrapper();
        assertEquals(Integer.valueOf(4), ad.a());
        assertEquals("http://ads.example/tag", ad.f());
        assertEquals(Arrays.asList("http://ads.example/err"), ad.b());
        assertEquals(Arrays.asList("http://ads.example/imp1", "http://ads.example/imp2"), ad.c());
    }

    @Test
    public void buildsCreativesOfEachKindAndFiltersBySequence() throws Exception {
        d ad = wrapper();
        // Three, not four: the Creative holding Other is expected to yield no creative.
        assertEquals(3, ad.d().size());
        // The same list instance is expected on each call.
        assertSame(ad.d(), ad.d());
        assertEquals(2, ad.a(1).size());
        assertEquals(2, ad.a(2).get(0).a());
        assertEquals(0, ad.a(7).size());
    }
}
