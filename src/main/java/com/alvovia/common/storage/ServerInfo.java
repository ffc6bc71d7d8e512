/*
 * Holds a server's address and pick weight, as read by Gson or built in code. FileDownloader turns
 * it into a base URL, and DownloadConfig picks it by weight. Value equality lets DownloadConfig's
 * failed set and its list.contains check treat equal copies as the same server.
 */
package com.alvovia.common.storage;

import com.alvovia.IMarkerGsonSerializable;

import java.util.Objects;

/**
 * One server of a list: where it is and how often it is picked against the others. Two with the
 * same values are equal, so a server list rebuilt from its defaults still holds the failed ones.
 */
public class ServerInfo implements IMarkerGsonSerializable {
    private String host;
    /**
     * Kept as a string and put into the URL as it is, so "8080" gives ":8080"; a null port would
     * be printed as "null".
     */
    private String port;
    /**
     * A null path is treated as "/" by FileDownloader.url.
     */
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

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ServerInfo)) {
            return false;
        }
        ServerInfo other = (ServerInfo) o;
        // Weight is part of equality, so the same host with a changed weight counts as a different
        // server. That server is then no longer marked as failed, and it is no longer the current
        // server.
        return weight == other.weight && Objects.equals(host, other.host) && Objects.equals(port, other.port)
                && Objects.equals(path, other.path);
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, which HashSet needs to find equal servers.
        return Objects.hash(host, port, path, weight);
    }
}
