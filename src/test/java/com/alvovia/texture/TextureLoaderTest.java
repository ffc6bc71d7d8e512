/*
 * Checks TextureLoader's lookup order and the thread its callback runs on, using a StandInServer
 * that serves a temporary folder. Class setup writes the PNG from the test resources and a
 * three-byte file that is not an image. It also records the GL thread so that every callback can
 * be checked against it. load() deletes the cached copy, starts the loader and waits up to 20 s
 * for its single callback. The callback puts the texture, "none" for null, or a wrong-thread
 * message into a one-slot queue.
 */
package com.alvovia.texture;

import com.alvovia.common.download.AdRequestHandler;
import com.alvovia.persistent.CacheStore;
import com.alvovia.testutil.GdxTestApp;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import standin.StandInServer;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

/** TextureLoader: embedded file, then cache, then a download that is cached; always on the GL thread. */
public class TextureLoaderTest {
    /**
     * A relative path, resolved with Gdx.files.local in the tests below.
     */
    private static final String CACHE = "target/texture-cache";
    private static StandInServer server;
    private static byte[] png;
    private static Thread glThread;

    /**
     * Capacity one: if a callback fires twice before a poll, add throws instead of queueing a
     * second result.
     */
    private final BlockingQueue<Object> results = new ArrayBlockingQueue<>(1);
    /**
     * JUnit builds a new instance for each test method, so each test gets its own loader and
     * queue.
     */
    private final TextureLoader loader = new TextureLoader(new AdRequestHandler());

    @BeforeClass
    public static void startServer() throws Exception {
        try (InputStream in = TextureLoaderTest.class.getResourceAsStream("/data/test/icon.png")) {
            png = in.readAllBytes();
        }
        File root = Files.createTempDirectory("standin").toFile();
        new File(root, "img").mkdirs();
        Files.write(new File(root, "img/d.png").toPath(), png);
        Files.write(new File(root, "img/bad.png").toPath(), new byte[] {1, 2, 3});
        server = new StandInServer(root, 0);
        server.start();
        // Recorded once; the window has a single loop thread for the whole JVM.
        glThread = GdxTestApp.call(Thread::currentThread);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private Texture load(String embeddedDir, String fileName, String url) throws InterruptedException {
        // Deleting the cached copy first forces each load through the embedded file or the
        // download.
        GdxTestApp.run(() -> new CacheStore().getFile(CACHE, fileName).delete());
        loader.load(embeddedDir, CACHE, fileName, url,
                texture -> results.add(Thread.currentThread() != glThread ? "off the GL thread" : texture == null ? "none" : texture));
        Object result = results.poll(20, TimeUnit.SECONDS);
        assertTrue("callback: " + result, result instanceof Texture || "none".equals(result));
        return result instanceof Texture ? (Texture) result : null;
    }

    @Test
    public void loadsEmbeddedFileFirst() throws Exception {
        Texture texture = load("data/test/", "icon.png", "http://127.0.0.1:" + server.getPort() + "/img/embedded.png");
        assertEquals(3, texture.getHeight());
        // No request reached the server, so the embedded file won and the URL was never used.
        assertFalse(server.getRequests().contains("/img/embedded.png"));
    }

    @Test
    public void downloadsCachesAndThenLoadsFromCache() throws Exception {
        Texture texture = load("data/missing/", "d.png", "http://127.0.0.1:" + server.getPort() + "/img/d.png");
        assertEquals(2, texture.getWidth());
        // After the download, the same bytes sit in the local cache under the file name.
        assertTrue(GdxTestApp.call(() -> Gdx.files.local(CACHE + "/d.png").exists()));

        // With neither an embedded folder nor a URL, this load can only succeed from the file the
        // download cached.
        loader.load(null, CACHE, "d.png", null, t -> results.add(t == null ? "none" : t));
        assertTrue(results.poll(20, TimeUnit.SECONDS) instanceof Texture);
    }

    @Test
    public void givesNullWhenThereIsNothingToLoad() throws Exception {
        assertNull(load(null, "n.png", null));
        // A path the server doesn't have gives null as well.
        assertNull(load(null, "n.png", "http://127.0.0.1:" + server.getPort() + "/img/none.png"));
        assertNull(load(null, "bad.png", "http://127.0.0.1:" + server.getPort() + "/img/bad.png"));
        // Bytes that don't decode give null and are not left behind in the cache.
        assertFalse(GdxTestApp.call(() -> Gdx.files.local(CACHE + "/bad.png").exists()));
    }
}
