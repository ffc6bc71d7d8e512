/*
 * A single callback through which the platform reports each network status change to the game.
 */
package com.alvovia.common.network;

/**
 * The game's side of the platform's network notifications; it passes them on to its
 * NetworkListeners.
 */
public interface MainNetworkListener {
    void mainNetworkStatusChanged(NetworkMonitor.NetworkStatus status);
}
