/*
 * A supplier of the current server list, read each time a server is chosen.
 */
package com.alvovia.common.download;

import java.util.List;

/**
 * Gives the current server list; it is asked again on every pick, so a list that changes (stored
 * server data replacing the defaults) takes effect at once.
 */
public interface ServerListSource<T> {
    List<T> getServers();
}
