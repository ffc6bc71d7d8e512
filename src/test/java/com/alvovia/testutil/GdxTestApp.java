/*
 * Runs a single LWJGL3 application on a daemon thread and routes test code into it. start() opens
 * the window once and blocks until the Delegate's create() counts down the latch. Every entry
 * point calls start() first, so the first use from any test brings the window up. call() posts a
 * FutureTask through Gdx.app.postRunnable and waits for it, so work runs on the GL thread between
 * frames; run() and frames() are built on call(). The Delegate forwards resize and render to the
 * current target and calls the target's create on its first frame.
 */
package com.alvovia.testutil;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * One LWJGL3 window for the whole test JVM (under Xvfb). Tests run code on its GL thread with
 * call/run, and may hand it a listener (a game) whose create/render/resize then run in the window.
 */
public final class GdxTestApp {
    /**
     * Written only inside tasks on the GL thread (see setListener), so a change takes effect at
     * the next frame.
     */
    private static volatile ApplicationListener target;
    private static volatile boolean created;
    /**
     * Reaches zero once the window's create has run; start() uses it both to wait and as its
     * already-started flag.
     */
    private static final CountDownLatch started = new CountDownLatch(1);

    private GdxTestApp() {
    }

    /**
     * Synchronized, so two threads making their first call at once can't both open a window.
     */
    public static synchronized void start(int width, int height) {
        if (started.getCount() == 0) {
            return;
        }
        // The Lwjgl3Application constructor runs the frame loop and does not return while the
        // window is open, so it needs its own thread. Daemon, so the JVM can still exit when the
        // tests finish.
        Thread thread = new Thread(() -> {
            Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
            config.setWindowedMode(width, height);
            config.setTitle("test");
            config.setForegroundFPS(60);
            new Lwjgl3Application(new Delegate(), config);
        }, "gdx-test-app");
        thread.setDaemon(true);
        thread.start();
        try {
            // The 60 s limit turns a window that never creates into an exception instead of a
            // hang.
            if (!started.await(60, TimeUnit.SECONDS)) {
                throw new IllegalStateException("LWJGL3 window did not start");
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the listener in the window from the next frame on: create, resize, then render every frame. */
    public static void setListener(ApplicationListener listener) {
        start(800, 480);
        // The swap happens in a posted task, between two frames. Resetting created gives the new
        // listener create and resize on its first render; null stops all forwarding.
        run(() -> {
            target = listener;
            created = false;
        });
    }

    public static <T> T call(Callable<T> callable) {
        start(800, 480);
        FutureTask<T> task = new FutureTask<>(callable);
        // The application loop runs the task on the GL thread. Called from the GL thread itself,
        // the task can't run until get gives up after 60 s.
        Gdx.app.postRunnable(task);
        try {
            return task.get(60, TimeUnit.SECONDS);
        } catch (java.util.concurrent.ExecutionException e) {
            // Unwrapped, so an AssertionError thrown on the GL thread fails the test as itself.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void run(Runnable runnable) {
        call(() -> {
            runnable.run();
            return null;
        });
    }

    /** Waits until the window has drawn the given number of frames. */
    public static void frames(int count) {
        // Each empty task is posted only after the previous one has run, so each waits for a later
        // pass of the loop.
        for (int i = 0; i < count; i++) {
            run(() -> {
            });
        }
    }

    private static class Delegate implements ApplicationListener {
        @Override
        public void create() {
            started.countDown();
        }

        @Override
        public void resize(int width, int height) {
            // A resize before the target's create is dropped; render sends the first resize
            // itself, right after create.
            if (target != null && created) {
                target.resize(width, height);
            }
        }

        @Override
        public void render() {
            // Read once, so the whole frame uses the same listener.
            ApplicationListener t = target;
            if (t == null) {
                return;
            }
            // Lazy create on the first render after setListener, followed by a resize with the
            // current window size so the listener starts with real dimensions.
            if (!created) {
                created = true;
                t.create();
                t.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            }
            t.render();
        }

        @Override
        public void pause() {
        }

        @Override
        public void resume() {
        }

        /**
         * The target's dispose is never called from here; GameBoot.stop disposes the game itself.
         */
        @Override
        public void dispose() {
        }
    }
}
