package com.purplebrain.adbuddiz.sdk.h;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

/**
 * Stand-in for AdBuddiz's VAST DOM helpers (the SDK can't be had here), written from the calls of
 * the VAST ad classes: attributes, child texts and XPath over org.w3c.dom.
 */
public final class ae {

    private ae() {
    }

    /** The integer value of the node's attribute, or null when it is missing or not a number. */
    public static Integer f(Node node, String attribute) {
        if (!(node instanceof Element) || !((Element) node).hasAttribute(attribute)) return null;
        try {
            return Integer.valueOf(((Element) node).getAttribute(attribute).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The trimmed texts of the node's child elements with that name, in document order. */
    public static List<String> c(Node node, String name) {
        List<String> texts = new ArrayList<String>();
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(child.getNodeName())) {
                texts.add(child.getTextContent().trim());
            }
        }
        return texts;
    }

    /** The nodes the XPath expression selects from node; an empty list when the expression is bad. */
    public static NodeList a(Node node, String xpath) {
        try {
            return (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, node, XPathConstants.NODESET);
        } catch (XPathExpressionException e) {
            return node.getOwnerDocument().createDocumentFragment().getChildNodes();
        }
    }

    /** The trimmed text of the node's first child element with that name, or null when there is none. */
    public static String d(Node node, String name) {
        List<String> texts = c(node, name);
        return texts.isEmpty() ? null : texts.get(0);
    }
}
