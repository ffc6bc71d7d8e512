/*
 * Lets a MainNetworkListener register for network status changes and unregister again.
 */
package com.alvovia.common.network;

/**
 * The platform's source of network status changes.
 */
public interface NetworkNotifier {
    void addListener(MainNetworkListener listener);

    void removeListener(MainNetworkListener listener);
}
