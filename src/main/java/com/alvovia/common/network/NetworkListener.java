/*
 * A single callback through which the game passes network status changes to its parts.
 */
package com.alvovia.common.network;

/**
 * Told by the game when the network status changes.
 */
public interface NetworkListener {
    void networkStatusChanged(NetworkMonitor.NetworkStatus status);
}
