package com.alvovia.common.download;

import com.alvovia.common.storage.ServerInfo;

/**
 * Builds request URLs from a server and a path relative to it. The system property ftd.server
 * (for example http://127.0.0.1:8080) replaces every server's scheme, host and port, so that all
 * server lists point at one local server.
 */
public final class FileDownloader {
    public static final String SERVER_PROPERTY = "ftd.server";

    private FileDownloader() {
    }

    public static String url(ServerInfo server, String path) {
        // The property is read on every call, so setting it at run time changes every URL built
        // after that.
        String base = System.getProperty(SERVER_PROPERTY);
        if (base == null || base.isEmpty()) {
            base = "http://" + server.getHost() + ":" + server.getPort();
        } else if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        // A null server path becomes "/", so "config/x" then gives "…:port/config/x".
        String serverPath = server.getPath() == null ? "/" : server.getPath();
        return base + serverPath + path;
    }

    /** The URL of path on the chooser's current server; null when it has none. */
    public static String createRequest(String path, DownloadConfig servers, String fileName) {
        // Asks the chooser for its server, which may pick a new one; a null server gives a null
        // URL.
        ServerInfo server = servers.fetch();
        return server == null ? null : url(server, path);
    }

    public static String createRequest(String path, ServerInfo server, String fileName) {
        return server == null ? null : url(server, path);
    }

    /**
     * The URI that an image loader fetches (and caches) the file from; nothing is fetched here, so
     * it may be called on the UI thread.
     */
    public static String download(String path, DownloadConfig servers, String fileName) {
        return createRequest(path, servers, fileName);
    }
}
