/*
 * Finds a texture in three places in turn: an embedded internal file, then a cached file, then a
 * download from the url. Every outcome reaches the callback through Gdx.app.postRunnable, so
 * Texture creation and the callback run on the render thread, where libGDX has its GL context.
 * Downloaded bytes are decoded first, and the cache write comes after the decode, so bytes that
 * fail to decode are never cached. A null url or a null download result delivers null.
 */
package com.alvovia.texture;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.alvovia.common.download.AdRequestHandler;
import com.alvovia.common.download.DownloadCallback;
import com.alvovia.log.Logger;
import com.alvovia.persistent.CacheStore;

import java.io.IOException;

public class TextureLoader {
    /**
     * Decodes downloaded bytes into textures and also performs the download request.
     */
    ImageDecoder downloader;
    AdRequestHandler http;
    CacheStore cache;

    public TextureLoader(AdRequestHandler http) {
        this.http = http;
        this.cache = new CacheStore();
        this.downloader = new ImageDecoder();
    }

    /**
     * embeddedDir is joined to fileName with no separator, so it must end with one, as in "promo/"
     * + "a.png".
     */
    public void load(String embeddedDir, // could be null
                     final String cacheDir,
                     final String fileName,
                     String url,
                     final TextureCallback callback) {

        // 1. check in embedded files
        if(embeddedDir != null) {
            final FileHandle fileHandle = Gdx.files.internal(embeddedDir + fileName);
            if(fileHandle.exists()) {
                Logger.getInstance().info("loadTexture from embeddedFile:" + fileHandle);
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // The Texture is built inside the runnable because creating it needs the
                        // GL context of the render thread.
                        callback.onTextureLoaded(new Texture(fileHandle));
                    }
                });
                // An embedded file wins, so the cache and the url are never consulted.
                return;
            }
        }

        // 2. try to load from cache
        final FileHandle fileHandle = cache.getFile(cacheDir, fileName);
        // getFile may return null, which is treated the same as a missing file and falls through
        // to the download.
        if(fileHandle != null && fileHandle.exists()) {
            Logger.getInstance().info("loadTexture from cache fileHandle:" + fileHandle);
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    callback.onTextureLoaded(new Texture(fileHandle));
                }
            });

        } else {
            // 3. if still no - download
            Logger.getInstance().info("loadTexture from url:" + url);

            if(url == null) {
                Runnable nullApplier = new Runnable() {
                    @Override
                    public void run() {
                        // With no url there is nothing to fetch, so the callback still runs once,
                        // with null.
                        callback.onTextureLoaded(null);
                    }
                };
                Gdx.app.postRunnable(nullApplier);

            } else {
                // Only raw bytes are requested, so onStringResponse is left empty.
                downloader.download(url, http, new DownloadCallback() {
                    @Override
                    public Class getResponseClass() {
                        return byte[].class;
                    }

                    @Override
                    public ResponseType getResponseType() {
                        return ResponseType.BYTES;
                    }

                    @Override
                    public void onStringResponse(String s) {
                    }

                    @Override
                    public void onBytesResponse(final byte[] bytes) {
                        Runnable runnable;
                        // Null bytes mean nothing was downloaded, and the callback then receives
                        // null. Non-null bytes are cached only once they decode to a texture.
                        if (bytes != null) {
                            // apply the texture decoded from the downloaded bytes
                            runnable = new Runnable() {
                                @Override
                                public void run() {
                                    Texture texture = null;
                                    try {
                                        // If decode throws IOException, texture stays null and the
                                        // cache save below is skipped.
                                        texture = ImageDecoder.decode(bytes);
                                        // 4. save to cache on success
                                        cache.save(cacheDir, fileName, bytes);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    // If the cache save throws after a successful decode, the
                                    // decoded texture is still delivered, but nothing is cached.
                                    callback.onTextureLoaded(texture);
                                }
                            };

                        } else {
                            // or apply null
                            runnable = new Runnable() {
                                @Override
                                public void run() {
                                    callback.onTextureLoaded(null);
                                }
                            };
                        }
                        Gdx.app.postRunnable(runnable);
                    }
                });
            }
        }
    }
}
