/*
 * Receives impression and click events, each described by a category, an action and a label.
 */
package com.alvovia.advar.ads;

public interface AdEventListener {

    void logImpression(String category, String action, String label);
    void logClick(String category, String action, String label);
}
