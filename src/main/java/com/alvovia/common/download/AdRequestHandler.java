/*
 * Fetches a URL with HttpURLConnection on a new daemon thread for each call, and hands the result
 * to a DownloadCallback. All failures end in the same way: get returns null, and the callback
 * receives null. That covers a null URL, a non-200 status, a timeout and any exception. The
 * callback runs on the download thread, not on the caller's thread, so code that touches the UI
 * has to pass the result on.
 */
package com.alvovia.common.download;

import com.alvovia.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Runs GET requests on a background thread and answers the callback (if any) with the body as a
 * string or bytes, or with null when the request fails.
 */
public class AdRequestHandler {
    /**
     * Applied separately to connecting and to each read, so a single slow request can take longer
     * than 15 s in total.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * Returns at once, and the request and the callback run later on the new thread.
     */
    public void execute(final String url, final DownloadCallback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] body = get(url);
                // A null callback makes this a fire-and-forget request, whose result is dropped.
                if (callback == null) {
                    return;
                }
                if (callback.getResponseType() == DownloadCallback.ResponseType.BYTES) {
                    callback.onBytesResponse(body);
                } else {
                    // Text responses are always decoded as UTF-8, whatever the server declares.
                    callback.onStringResponse(body == null ? null : new String(body, StandardCharsets.UTF_8));
                }
            }
        }, "download");
        // As a daemon thread, a pending request does not keep the JVM alive at exit.
        thread.setDaemon(true);
        thread.start();
    }

    private byte[] get(String url) {
        // A null URL, such as the one FileDownloader.createRequest gives when no server is
        // available, makes no request and ends in a null response.
        if (url == null) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Only 200 counts as success. Any other status, including 204 and the codes left after
            // redirects, gives null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.getInstance().debug("AdRequestHandler: " + url + " -> " + connection.getResponseCode());
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Reads the whole body into memory; InputStream.transferTo needs Java 9 or later.
                in.transferTo(out);
                return out.toByteArray();
            }
        } catch (Exception e) {
            Logger.getInstance().error("AdRequestHandler: cannot get " + url + " e:" + e, e);
            return null;
        } finally {
            // Runs on every path, including the early return and the exception, so the connection
            // is always released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
