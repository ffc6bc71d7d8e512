/*
 * Receives promo stats as three strings: who sent the event, which item it was, and where it
 * happened.
 */
package com.alvovia.advar.ad;

/**
 * Receives the promo stats of the reward flow: a click when an offer is made, an impression when
 * the offered app is installed.
 */
public interface AdVarSink {
    void logClick(String source, String id, String where);

    void logImpression(String source, String id, String where);
}
