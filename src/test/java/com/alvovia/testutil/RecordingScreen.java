/*
 * Records each lifecycle callback and input hook as "name:event" in a list the test passes in, so
 * a test can assert the exact order of ScreenManager calls across several screens. Every input
 * hook returns consume, which lets a test decide whether an event stops at this screen.
 * onShowAction runs inside onShow, after its log line, so a test can act at the moment a screen is
 * shown.
 */
package com.alvovia.testutil;

import com.alvovia.game.BaseGame;
import com.alvovia.screen.StageScreen;

import java.util.List;

/**
 * A StageScreen that writes "name:event" lines to a shared log for what the ScreenManager does to
 * it and what input reaches it; its input hooks consume events when consume is set.
 */
public class RecordingScreen extends StageScreen<BaseGame> {
    /**
     * Owned by the test; several screens can share it, so one list holds their events interleaved
     * in call order.
     */
    private final List<String> log;
    /**
     * Public and read on every input event, so a test can switch it between events.
     */
    public boolean consume;
    public Runnable onShowAction;

    public RecordingScreen(String name, BaseGame game, boolean opaque, List<String> log) {
        // opaque is passed through; the other three flags are the same for every instance.
        super(name, game, opaque, true, false);
        this.log = log;
    }

    /**
     * Shared by all seven input hooks: it logs the event and answers with consume.
     */
    private boolean input(String event) {
        log.add(getName() + ":" + event);
        return consume;
    }

    @Override
    public void onShow() {
        log.add(getName() + ":show");
        // Runs after the show line is logged, so anything it triggers is logged after show.
        if (onShowAction != null) {
            onShowAction.run();
        }
    }

    @Override
    public void onCovered() {
        log.add(getName() + ":covered");
    }

    @Override
    public void onMovedToTop() {
        log.add(getName() + ":top");
    }

    @Override
    public void onResume(boolean isTop) {
        log.add(getName() + ":resume:" + isTop);
    }

    @Override
    public void onAct(float delta) {
        // The superclass runs first, so the act line is logged after the stage has acted.
        super.onAct(delta);
        log.add(getName() + ":act");
    }

    @Override
    public void render() {
        // Logged after the superclass has drawn, so the render line marks a finished draw.
        super.render();
        log.add(getName() + ":render");
    }

    @Override
    public void onDispose() {
        // The superclass disposes first; the log line comes last.
        super.onDispose();
        log.add(getName() + ":dispose");
    }

    @Override
    public void onBack() {
        log.add(getName() + ":back");
    }

    @Override
    public boolean onTouchDown(int x, int y, int pointer, int button) {
        return input("touchDown");
    }

    @Override
    public boolean onTouchUp(int x, int y, int pointer, int button) {
        return input("touchUp");
    }

    @Override
    public boolean onDrag(int x, int y, int pointer) {
        return input("drag");
    }

    @Override
    public boolean onTap(float x, float y, int count, int button) {
        return input("tap");
    }

    @Override
    public boolean onLongPress(float x, float y) {
        return input("longPress");
    }

    @Override
    public boolean onPan(float x, float y, float dx, float dy) {
        return input("pan");
    }

    @Override
    public boolean onZoom(float initial, float distance) {
        return input("zoom");
    }
}
