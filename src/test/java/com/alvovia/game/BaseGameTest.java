/*
 * Installs an anonymous BaseGame as the GdxTestApp listener and runs frames until at least 1.2 s
 * of frame delta has passed, then compares what the game did with the time it was given. The
 * subclass sums Gdx.graphics.getDeltaTime and counts render calls. Its single RecordingScreen logs
 * each act and render, so the number of fixed-step updates can be checked against the total time.
 */
package com.alvovia.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvovia.screen.ScreenManager;
import com.alvovia.testutil.GdxTestApp;
import com.alvovia.testutil.RecordingScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** BaseGame run as the window's listener: fixed-step updates, fps, drawing, pause and resume. */
public class BaseGameTest {
    private static final float STEP = 1 / 60f;

    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private float totalDelta;
    private int frames;

    private BaseGame newGame() {
        // The first argument is the fixed step that the act count is checked against; the other
        // two are not examined here.
        return new BaseGame(STEP, 0.3f, 0.5f) {
            @Override
            public BitmapFont getFont() {
                return null;
            }

            @Override
            public void create() {
                super.create();
                getScreenManager().showScreen(new RecordingScreen("s", this, true, log),
                        ScreenManager.ScreenLayer.REGULAR, ScreenManager.TransitionType.SNAP);
            }

            @Override
            public void render() {
                totalDelta += Gdx.graphics.getDeltaTime();
                frames++;
                super.render();
            }
        };
    }

    @Test
    public void runsFixedStepsFromTheFrameDeltaAndPassesPauseAndResumeOn() {
        BaseGame game = GdxTestApp.call(this::newGame);
        GdxTestApp.setListener(game);
        try {
            // Runs frames in batches of ten until 1.2 s of delta has built up, for at most 100
            // batches; totalDelta is read through GdxTestApp.call.
            for (int i = 0; i < 100 && GdxTestApp.call(() -> totalDelta) < 1.2f; i++) {
                GdxTestApp.frames(10);
            }
            GdxTestApp.run(() -> {
                int acts = Collections.frequency(log, "s:act");
                // The number of acts times the step must match the summed delta to within about
                // one step; for example, 1.2 s at 1/60 s gives about 72 acts.
                assertEquals(totalDelta, acts * STEP, STEP * 1.01f);
                assertEquals(frames, Collections.frequency(log, "s:render"));
                assertTrue(game.fps > 0);

                // While the game is paused, update runs no act; after resume the screen is told
                // resume:true before its next act.
                game.pause();
                log.clear();
                game.getScreenManager().update(STEP);
                assertFalse(log.contains("s:act"));
                game.resume();
                game.getScreenManager().update(STEP);
                assertEquals(List.of("s:resume:true", "s:act"), log);
            });
        } finally {
            GdxTestApp.setListener(null);
            GdxTestApp.run(game::dispose);
        }
    }
}
