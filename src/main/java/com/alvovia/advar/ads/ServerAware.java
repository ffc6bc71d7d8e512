/*
 * Provides server info and logs events, singly or as parallel arrays of events and details.
 */
package com.alvovia.advar.ads;

import com.alvovia.common.storage.ServerInfo;

public interface ServerAware {

    ServerInfo getServerInfo();
    void logEvent(String group, String event, String details);
    void logEvents(String group, String[] event, String[] details);

}
