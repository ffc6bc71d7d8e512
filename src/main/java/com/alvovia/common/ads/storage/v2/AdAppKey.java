/*
 * Holds one network's keys as they are read from JSON; key2 stays null where the data has none.
 */
package com.alvovia.common.ads.storage.v2;

/**
 * A network's application key (and its second key, where the network has one).
 */
public class AdAppKey {
    private String key;
    private String key2;

    public String getKey() {
        return key;
    }

    public String getKey2() {
        return key2;
    }
}
