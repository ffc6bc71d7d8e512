/*
 * Starts a fresh game against a local StandInServer for a test and tears it down again. boot()
 * calls stop() first, so only one game and one server live at a time. It then points the
 * FileDownloader server property at the new server's port, builds the launcher on the GL thread
 * and hands its game to GdxTestApp as the window's listener. Last, it steps frames until the
 * requested screen sits idle on top. top(), waitFor() and exits() all do their reading on the GL
 * thread through GdxTestApp.
 */
package com.alvovia.testutil;

import com.alvovia.common.download.FileDownloader;
import com.alvovia.screen.ScreenManager;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.cyvanix.ftdgdx.MainGame;
import com.cyvanix.ftdgdx.desktop.DesktopLauncher;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import standin.StandInServer;

/**
 * Boots the game the way the desktop launcher does (its own wiring) in GdxTestApp's window, with
 * the servers' stand-in on a free loopback port serving root() (ftd.server points at it). A boot
 * disposes the game booted before it; its preferences start empty. A test class that boots calls
 * stop() in its @AfterClass, so that later tests reach their own servers.
 */
public final class GameBoot {
    /**
     * Created on first use and never deleted, so every boot in the JVM serves the same folder and
     * files written there persist between boots.
     */
    private static File root;
    public static StandInServer server;
    public static DesktopLauncher launcher;

    private GameBoot() {
    }

    /** Boots a new game and steps frames until the screen named screen is on top. */
    public static DesktopLauncher boot(String screen) throws Exception {
        // Stopping first frees the previous server and property and clears the saved preferences
        // before the new game can read them.
        stop();
        // Port 0 lets the server take any free port; getPort() reports the one it got.
        server = new StandInServer(root(), 0);
        server.start();
        // Set before the launcher is built, so anything the game reads while it is being
        // constructed already points at this server.
        System.setProperty(FileDownloader.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort());
        // Built through GdxTestApp.call, so on the GL thread like every other game call here.
        launcher = GdxTestApp.call(DesktopLauncher::new);
        // The game's create and resize only run on the next frame, inside waitFor's frame
        // stepping, not here.
        GdxTestApp.setListener(launcher.game);
        waitFor(screen);
        return launcher;
    }

    /** The folder the servers' stand-in serves (files put there before a boot are served). */
    public static File root() throws Exception {
        if (root == null) {
            root = Files.createTempDirectory("standin").toFile();
        }
        return root;
    }

    /** Takes the booted game out of the window, disposes it, clears its saved progress and stops the stand-in. */
    public static void stop() {
        // The field and the window listener are cleared before dispose, so the window stops
        // rendering the game it is disposing.
        DesktopLauncher old = launcher;
        launcher = null;
        GdxTestApp.setListener(null);
        if (old != null) {
            GdxTestApp.run(old.game::dispose);
        }
        // Runs even when no game was booted, so the very first boot also starts with empty
        // preferences.
        GdxTestApp.run(() -> {
            for (String name : new String[] {"advar_prefs", "rewards", "ftdgdx", "ftdmsa1"}) {
                Gdx.app.getPreferences(name).clear();
                Gdx.app.getPreferences(name).flush();
            }
        });
        // The server is null when nothing was booted; the property is removed only together with a
        // running server.
        if (server != null) {
            server.stop();
            server = null;
            System.clearProperty(FileDownloader.SERVER_PROPERTY);
        }
    }

    public static MainGame game() {
        return launcher.game;
    }

    /** The name of the screen on top of the stack, once no transition runs; else null. */
    public static String top() {
        return GdxTestApp.call(() -> {
            ScreenManager screens = game().getScreenManager();
            ScreenManager.StackEntry top = screens == null ? null : screens.getTop();
            // Null while a transition runs, so waitFor keeps stepping instead of matching a screen
            // that is still animating in.
            return top != null && screens.isIdle() ? top.name : null;
        });
    }

    /** Runs r on the GL thread; how often it called Gdx.app.exit(). */
    public static int exits(Runnable r) {
        // A one-element array, because the proxy's lambda can only change the contents of an
        // effectively final local.
        int[] n = {0};
        GdxTestApp.run(() -> {
            Application app = Gdx.app;
            // For the length of r, exit calls are counted and not forwarded, so the shared window
            // stays open; every other method goes to the real application.
            Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[] {Application.class},
                    (p, m, a) -> m.getName().equals("exit") ? n[0]++ : m.invoke(app, a));
            try {
                r.run();
            } finally {
                // Restored in finally, so a throwing r can't leave the proxy installed for later
                // tests.
                Gdx.app = app;
            }
        });
        return n[0];
    }

    /** Steps frames until the named screen is on top (at most 30 s). */
    public static void waitFor(String screen) {
        // 1800 frames at the window's 60 fps foreground rate make the 30 s limit; top() is read
        // again before each frame.
        for (int i = 0; i < 1800 && !screen.equals(top()); i++) {
            GdxTestApp.frames(1);
        }
        // Checked once more after the loop, so the error names the last screen that was actually
        // on top.
        if (!screen.equals(top())) {
            throw new AssertionError("screen on top: " + top() + ", not " + screen);
        }
    }
}
