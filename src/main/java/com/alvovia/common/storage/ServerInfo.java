package com.alvovia.common.storage;

import com.alvovia.IMarkerGsonSerializable;

/**
 * One server of a list: where it is and how often it is picked against the others.
 */
public class ServerInfo implements IMarkerGsonSerializable {
    private String host;
    private String port;
    private String path;
    private int weight;

    public ServerInfo(String host, String port, String path, int weight) {
        this.host = host;
        this.port = port;
        this.path = path;
        this.weight = weight;
    }

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }

    public String getPath() {
        return path;
    }

    public int getWeight() {
        return weight;
    }
}
