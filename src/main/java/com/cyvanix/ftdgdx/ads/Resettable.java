package com.cyvanix.ftdgdx.ads;

/**
 * Allows to reset state
 */
public interface Resettable {
    /**
     * Reset
     */
    public void reset();
}
