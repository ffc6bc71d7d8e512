/*
 * Serves as a base libGDX application loop. Each render clears the screen to clearColor, adds the
 * frame delta to an accumulator, and runs as many fixed-size ScreenManager updates as the
 * accumulated time allows. It then renders with an fps figure recomputed about once per second.
 * Lifecycle calls go to the ScreenManager first and then to overridable hooks, which are empty
 * here.
 */
package com.alvovia.game;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.alvovia.log.Logger;
import com.alvovia.resources.GameResources;
import com.alvovia.scene.SceneGraph;
import com.alvovia.persistent.Storage;
import com.alvovia.screen.ScreenManager;

public abstract class BaseGame implements ApplicationListener {
    protected SceneGraph scene;
    protected ScreenManager screenManager;

    protected GameResources resources;
    protected Storage storage;

    protected boolean debugEnabled;

    protected float scaleFactor;
    /**
     * Seconds per simulation update. It must be positive, or the update loop in render never ends.
     */
    protected float fixedStep;

    /**
     * Recomputed roughly once per second in render and passed to the screen manager for display.
     */
    protected int fps;
    protected float frameTime;
    protected int frameCount;
    /**
     * Frame time not yet consumed by fixed-step updates. It is carried into the next frame.
     */
    private float accumulator;

    protected Color clearColor;

    protected boolean enabled;
    /**
     * Incremented by each lock call. Any positive value means locked.
     */
    protected int lockCount;

    public BaseGame(float fixedStep, float transitionTime, float tapCountInterval) {
        this.fixedStep = fixedStep;

        screenManager = new ScreenManager(this, transitionTime, tapCountInterval);
        storage = new Storage();

        debugEnabled = false;

        fps = 0;
        frameTime = 0;
        frameCount = 0;
        accumulator = 0;

        // Opaque white until setClearColor replaces it.
        clearColor = new Color(1, 1, 1, 1);
        enabled = true;
        lockCount = 0;
    }

    public boolean isLocked() {
        return lockCount > 0;
    }

    public void lock() {
        lockCount++;
    }

    /**
     * Clears every lock at once, so after three lock calls a single unlock leaves the game
     * unlocked.
     */
    public void unlock() {
        lockCount = 0;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setClearColor(Color clearColor) {
        this.clearColor = clearColor;
    }

    public Storage getStorage() {
        return storage;
    }

    /**
     * Returns null unless a subclass overrides it.
     */
    public Prefs getPrefs() {
        return null;
    }

    public ScreenManager getScreenManager() {
        return screenManager;
    }

    @Override
    public void create() {
        Logger.getInstance().info("DefaultGame: create");
        // Catches the Android back key so libGDX does not pass it to the system.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
    }

    @Override
    public void render() {
        Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        final float delta = Gdx.graphics.getDeltaTime();

        // The update loop below runs only while more than one step is left. For example, fixedStep
        // 0.02 with accumulator 0.05 gives two updates and carries 0.01. An exact match waits for
        // the next frame.
        accumulator += delta;
        frameTime += delta; // for fps
        ++frameCount;

        if (frameTime >= 1) {
            // For example, 61 frames over 1.02 seconds gives 59, which truncates 59.8.
            fps = (int) (frameCount / frameTime);
            frameTime = 0;
            frameCount = 0;
        }

        // fixed-step updates
        while (accumulator > fixedStep) {
            screenManager.update(fixedStep);
            accumulator -= fixedStep;
        }

        // Render
        try {
            // Render errors are logged and swallowed, so one bad frame does not end the loop. The
            // font for the fps is fetched only in debug mode.
            screenManager.render(debugEnabled ? getFont() : null, fps);
        } catch (Exception e) {
            Logger.getInstance().error("error while render e:" + e, e);
        }
    }

    abstract public BitmapFont getFont();

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void pause() {
        Logger.getInstance().info("DefaultGame: pause");
        screenManager.pause();
        // The subclass hook runs after the screens have paused.
        onPause();
    }

    public void onPause() {}

    @Override
    public void resume() {
        Logger.getInstance().info("DefaultGame: resume");
        screenManager.resume();
    }

    @Override
    public void dispose() {
        Logger.getInstance().error("DefaultGame: dispose");

        // Screens are disposed first, then the shared resources if a subclass set them, and then
        // the optional refreshable is refreshed.
        screenManager.disposeAll();

        if(resources != null) {
            resources.dispose();
        }

        if(getRefreshable() != null) {
            getRefreshable().refresh();
        }
    }

    public void onStart() {}
    public void onStop() {}

    public void refresh() {}
    public Refreshable getRefreshable() { return null;}

    public void stopAll() {
        // Restarts by calling onStop and then onStart, in that order.
        onStop();
        onStart();
    }

    public void onFocus() {}

    public void onEvent(String event, String value) {}

    /**
     * Ad hooks default to showing no ads.
     */
    public boolean needsAds() { return false; }
    public boolean isShowingAds() { return false; }
    public void onShow() {}
    public void onHide() {}
}
