/*
 * A base screen that owns a Stage and a SpriteBatch built over an ExtendViewport of the design
 * size. The ScreenManager sets the flags kept here (running, input enabled, offset, frame count)
 * and calls show, update, render and the input methods; subclasses override the on... hooks. Each
 * input method first checks inputEnabled and then offers the event to the Stage; only pointer
 * events the Stage leaves go on to the hooks, and gestures skip the Stage entirely. An override of
 * onDispose must keep the super call, or the Stage and batch are never released.
 */
package com.alvovia.screen;

import com.alvovia.game.BaseGame;
import com.alvovia.util.Dimens;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

/**
 * A screen of the ScreenManager's stacks, drawn through a scene2d Stage over the world size in
 * Dimens. The manager drives it (show, update, render, pause/resume, dispose, transitions) and
 * routes input to it: the Stage gets each event first, then the on... hooks that subclasses
 * override.
 */
public class StageScreen<G extends BaseGame> implements Screen {
    protected final G game;
    protected final Stage stage;
    protected final SpriteBatch batch;

    private final String name;
    private final boolean opaque;
    /**
     * Changed only by pause, resume and the constructor; isRunning reports it to the manager.
     */
    private boolean running;
    private boolean inputEnabled = true;
    private boolean settled = true;
    /**
     * Shift of the root actor along x; setOffsetX stores it and applyOffset applies it.
     */
    private float offsetX;
    private int frameCount;

    /**
     * @param name    the screen's name on the stack
     * @param opaque  whether the screen hides the screens below it
     * @param running whether update reaches onAct before the first resume
     * @param debug   whether the Stage draws its debug lines
     */
    public StageScreen(String name, G game, boolean opaque, boolean running, boolean debug) {
        // getSimpleName gives an empty string for an anonymous class, so such a screen gets an
        // empty name unless one is passed.
        this.name = name != null ? name : getClass().getSimpleName();
        this.game = game;
        this.opaque = opaque;
        this.running = running;
        batch = new SpriteBatch();
        // ExtendViewport keeps the whole design size visible and extends the world along one axis
        // to fill the window's aspect; the insets below measure that extension.
        stage = new Stage(new ExtendViewport(Dimens.width, Dimens.height), batch);
        // Sized to the current window with the camera centred, so the first frame has a layout
        // before any resize arrives.
        stage.getViewport().update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
        // The batch uses the Stage camera, so the fps text in render is placed in world units.
        batch.setProjectionMatrix(stage.getCamera().combined);
        stage.setDebugAll(debug);
    }

    public StageScreen(G game, boolean opaque, boolean running, boolean debug) {
        this(null, game, opaque, running, debug);
    }

    public G getGame() {
        return game;
    }

    public String getName() {
        return name;
    }

    public Stage getStage() {
        return stage;
    }

    // ---- driven by the ScreenManager

    public void show() {
        // Hiding the root hides every actor without removing any, so show brings the same tree
        // back.
        stage.getRoot().setVisible(true);
        onShow();
    }

    public void hide() {
        stage.getRoot().setVisible(false);
    }

    public void pause(boolean first) {
        // The first flag is not read; only running changes.
        running = false;
    }

    public void resume(boolean first) {
        // Set before the hook, so onResume already sees isRunning() true.
        running = true;
        onResume(first);
    }

    public void dispose() {
        onDispose();
    }

    public void onCovered() {
    }

    public boolean isOpaque() {
        return opaque;
    }

    public boolean isRunning() {
        return running;
    }

    public void countFrame() {
        // Only counts; whoever drives the frames calls it.
        frameCount++;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public void update(float delta) {
        onAct(delta);
    }

    /** Draws the screen at its offset; the fps go on top when a font is given. */
    public void render(BitmapFont font, int fps) {
        // The offset is applied before drawing, so a slide moves the whole tree in this frame; the
        // fps text is drawn after the Stage so it sits on top, 10 units in from the top-left
        // corner.
        applyOffset();
        render();
        if (font != null) {
            // stage.draw has already finished with the shared batch, so this begin and end pair
            // does not nest inside it.
            batch.begin();
            font.draw(batch, "fps: " + fps, 10, stage.getHeight() - 10);
            batch.end();
        }
    }

    public void setSettled(boolean settled) {
        this.settled = settled;
    }

    public void setAlpha(float alpha) {
        // scene2d multiplies each child's alpha by its parent's, so 0.5 on the root draws every
        // actor at half its own alpha.
        stage.getRoot().getColor().a = alpha;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void applyOffset() {
        // setX on the root moves every actor with it; the stored offset survives hide and show.
        stage.getRoot().setX(offsetX);
    }

    /** Width of the screen's world, the distance a slide moves it. */
    public float getWidth() {
        return stage.getWidth();
    }

    public void setInputEnabled(boolean enabled) {
        inputEnabled = enabled;
    }

    // ---- hooks

    public void onShow() {
    }

    public void onMovedToTop() {
    }

    public void onResume(boolean isTop) {
    }

    public void onAct(float delta) {
        // An override that skips super stops the Stage's actions and animations.
        stage.act(delta);
    }

    public void render() {
        stage.draw();
    }

    public void onDispose() {
        // The batch was handed to the Stage at construction, so it is disposed here separately.
        stage.dispose();
        batch.dispose();
    }

    public void onBack() {
    }

    public void reload() {
    }

    /** Asks the manager to remove this screen when it is on top. */
    public void closeScreen() {
        game.getScreenManager().removeScreen(this);
    }

    /** Width of the world beyond the design width (Dimens.width). */
    public float getHorizontalInset() {
        // Never negative; a world 2220 wide over a design width of 1920 gives 300, and a window
        // narrower than the design aspect gives 0.
        return Math.max(0, stage.getWidth() - Dimens.width);
    }

    /** Height of the world beyond the design height (Dimens.height). */
    public float getVerticalInset() {
        // Same as the horizontal inset, along y: a window taller than the design aspect gives the
        // extra height, others give 0.
        return Math.max(0, stage.getHeight() - Dimens.height);
    }

    public boolean onTouchDown(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    public boolean onTouchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    public boolean onDrag(int screenX, int screenY, int pointer) {
        return false;
    }

    public boolean onTap(float x, float y, int count, int button) {
        return false;
    }

    public boolean onLongPress(float x, float y) {
        return false;
    }

    public boolean onPan(float x, float y, float deltaX, float deltaY) {
        return false;
    }

    public boolean onZoom(float initialDistance, float distance) {
        return false;
    }

    // ---- input from the ScreenManager; nothing reaches a screen whose input is disabled

    public boolean keyDown(int keycode) {
        // Key presses go only to the Stage; there is no hook for them.
        return inputEnabled && stage.keyDown(keycode);
    }

    /** Back and escape call onBack when the Stage leaves them. */
    public boolean keyUp(int keycode) {
        if (!inputEnabled) {
            return false;
        }
        // A key the Stage consumed never reaches onBack.
        if (stage.keyUp(keycode)) {
            return true;
        }
        if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
            onBack();
            // Back and escape count as handled even when onBack is the empty default.
            return true;
        }
        return false;
    }

    public boolean keyTyped(char character) {
        return inputEnabled && stage.keyTyped(character);
    }

    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // The || short-circuits: the hook runs only when input is enabled and the Stage did not
        // handle the event.
        return inputEnabled && (stage.touchDown(screenX, screenY, pointer, button)
                || onTouchDown(screenX, screenY, pointer, button));
    }

    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return inputEnabled && (stage.touchUp(screenX, screenY, pointer, button)
                || onTouchUp(screenX, screenY, pointer, button));
    }

    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return inputEnabled && (stage.touchDragged(screenX, screenY, pointer)
                || onDrag(screenX, screenY, pointer));
    }

    public boolean mouseMoved(int screenX, int screenY) {
        // Mouse moves and scrolls have no hooks.
        return inputEnabled && stage.mouseMoved(screenX, screenY);
    }

    public boolean scrolled(float amountX, float amountY) {
        return inputEnabled && stage.scrolled(amountX, amountY);
    }

    public boolean tap(float x, float y, int count, int button) {
        // Gestures bypass the Stage, so actors never see taps, long presses, pans or zooms through
        // this path.
        return inputEnabled && onTap(x, y, count, button);
    }

    public boolean longPress(float x, float y) {
        return inputEnabled && onLongPress(x, y);
    }

    public boolean pan(float x, float y, float deltaX, float deltaY) {
        return inputEnabled && onPan(x, y, deltaX, deltaY);
    }

    public boolean zoom(float initialDistance, float distance) {
        return inputEnabled && onZoom(initialDistance, distance);
    }
}
