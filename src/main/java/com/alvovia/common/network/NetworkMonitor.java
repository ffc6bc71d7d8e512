/*
 * Reports the network status, can test whether a given status counts as connected, and can check
 * whether the device is online.
 */
package com.alvovia.common.network;

/**
 * Tells whether the device can reach the network.
 */
public interface NetworkMonitor {
    enum NetworkStatus {
        CONNECTED,
        DISCONNECTED
    }

    NetworkStatus getNetworkStatus();

    boolean isConnected(NetworkStatus status);

    boolean isOnline();
}
