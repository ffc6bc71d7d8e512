package com.cyvanix.ftdgdx.ads;

/**
 * Interface for refreshable components
 */
public interface Refreshable {
    /**
     * Refresh content
     */
    public void refresh();
}
