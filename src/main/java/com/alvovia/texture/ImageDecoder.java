/*
 * download only hands the URL and callback to the given handler, while decode is static and works
 * on bytes already in memory. Because decode creates a GL texture, it must run on the GL thread.
 */
package com.alvovia.texture;

import com.alvovia.common.download.AdRequestHandler;
import com.alvovia.common.download.DownloadCallback;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

import java.io.IOException;

/**
 * Fetches image bytes from a full URL, and turns them into a texture (on the GL thread).
 */
public class ImageDecoder {

    public void download(String url, AdRequestHandler http, DownloadCallback callback) {
        http.execute(url, callback);
    }

    /** A texture of the encoded image (PNG, JPEG or BMP); IOException when the bytes are none. */
    public static Texture decode(byte[] bytes) throws IOException {
        Pixmap pixmap;
        try {
            pixmap = new Pixmap(bytes, 0, bytes.length);
        } catch (RuntimeException e) {
            // Decode failures, including null bytes, surface as an IOException that keeps the
            // original cause.
            throw new IOException("cannot decode image: " + e.getMessage(), e);
        }
        try {
            return new Texture(pixmap);
        } finally {
            // The pixmap is freed whether or not texture creation succeeded.
            pixmap.dispose();
        }
    }
}
