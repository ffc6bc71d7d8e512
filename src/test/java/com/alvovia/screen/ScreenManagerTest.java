/*
 * Builds a bare BaseGame and drives its ScreenManager directly with RecordingScreens, which append
 * name:event strings to log, so each test can assert the exact order of show, covered, top, act,
 * render and dispose calls. Tests cover SNAP replacing the whole stack, the three animated
 * transitions, and commands deferred while a transition commits. They also cover push and remove
 * with and without the replace and retain flags, and how touch, gesture and key input is routed
 * while idle or during a transition. Every test ends with disposeAll so that no stage outlives it.
 */
package com.alvovia.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.alvovia.game.BaseGame;
import com.alvovia.screen.ScreenManager.ScreenLayer;
import com.alvovia.screen.ScreenManager.TransitionType;
import com.alvovia.testutil.GdxTestApp;
import com.alvovia.testutil.RecordingScreen;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The screen stack of ScreenManager with real StageScreens, on the GL thread. */
public class ScreenManagerTest {
    private final List<String> log = new ArrayList<>();
    private BaseGame game;
    private ScreenManager sm;

    /**
     * A BaseGame with a 1/60 s step; every test works through its ScreenManager.
     */
    private void boot() {
        game = new BaseGame(1 / 60f, 0.3f, 0.5f) {
            @Override
            public BitmapFont getFont() {
                return null;
            }
        };
        sm = game.getScreenManager();
    }

    private RecordingScreen screen(String name, boolean opaque) {
        return new RecordingScreen(name, game, opaque, log);
    }

    private void show(RecordingScreen s) {
        assertTrue(sm.showScreen(s, ScreenLayer.REGULAR, TransitionType.SNAP));
    }

    private void push(RecordingScreen s) {
        assertTrue(sm.pushScreen(s, ScreenLayer.REGULAR, false));
    }

    @Test
    public void snapReplacesTheStackAtOnce() {
        GdxTestApp.run(() -> {
            boot();
            RecordingScreen a = screen("a", true);
            show(a);
            push(screen("p", true));
            RecordingScreen b = screen("b", true);
            log.clear();
            show(b);
            // SNAP disposes the old stack from the top down, then shows the new screen, with no
            // act or render in between.
            assertEquals(Arrays.asList("p:dispose", "a:dispose", "b:show"), log);
            assertTrue(sm.isTop(b));
            sm.disposeAll();
        });
    }

    @Test
    public void animatedTransitionsRunBothStacksThenCommitAndReplayDeferredCommands() {
        GdxTestApp.run(() -> {
            boot();
            for (TransitionType type : Arrays.asList(TransitionType.CROSS_FADE,
                    TransitionType.TRANSITION_LEFT, TransitionType.TRANSITION_RIGHT)) {
                log.clear();
                show(screen("a", true));
                RecordingScreen b = screen("b", true);
                RecordingScreen c = screen("c", true);
                // b's onShow runs inside the commit: its push and remove are deferred, then replayed in order
                b.onShowAction = () -> {
                    sm.pushScreen(c, ScreenLayer.DIALOG, false);
                    sm.removeScreen(c);
                };
                assertTrue(sm.showScreen(b, ScreenLayer.REGULAR, type));
                assertTrue(sm.isSwapping());
                // While a swap is running, any further showScreen is refused.
                assertFalse(sm.showScreen(screen("x", true), ScreenLayer.REGULAR, TransitionType.SNAP));

                log.clear();
                // During the transition both stacks act and render, with the outgoing stack first
                // each time.
                sm.update(0.1f);
                sm.render(null, 0);
                assertEquals(Arrays.asList("a:act", "b:act", "a:render", "b:render"), log);
                if (type == TransitionType.CROSS_FADE) {
                    // CROSS_FADE raises the incoming root's alpha, to about 1/3 after one 0.1 s
                    // update. The slide transitions instead move the incoming root away from x 0.
                    assertEquals(1 / 3f, b.stage.getRoot().getColor().a, 0.01f);
                } else {
                    assertNotEquals(0f, b.stage.getRoot().getX(), 0.5f);
                }
                // Up to 2 s of further updates is enough to end the transition.
                for (int i = 0; i < 20 && sm.isSwapping(); i++) {
                    sm.update(0.1f);
                }
                assertTrue(sm.isIdle());
                // The commit disposes a and shows b, then replays b's deferred push and remove in
                // order: c covers b, b acts, and c is disposed.
                assertEquals(Arrays.asList("a:dispose", "b:show", "b:covered", "c:show", "b:act", "c:dispose"),
                        log.subList(log.indexOf("a:dispose"), log.size()));
                assertTrue(sm.isTop(b));
                sm.render(null, 0);
                // After the commit the root is back at x 0 with full alpha, so no transition
                // offset remains.
                assertEquals(0f, b.stage.getRoot().getX(), 0f);
                assertEquals(1f, b.stage.getRoot().getColor().a, 0f);
            }
            sm.disposeAll();
        });
    }

    @Test
    public void anIncomingScreenPushingFromItsUpdateDuringATransitionLandsOnTheIncomingStack() {
        GdxTestApp.run(() -> {
            boot();
            show(screen("a", true));
            RecordingScreen c = screen("c", true);
            // b pushes c on every act. A push made while the transition runs must land on the
            // incoming stack, so c is on top once the transition commits.
            RecordingScreen b = new RecordingScreen("b", game, true, log) {
                @Override
                public void onAct(float delta) {
                    super.onAct(delta);
                    sm.pushScreen(c, ScreenLayer.DIALOG, false);
                }
            };
            assertTrue(sm.showScreen(b, ScreenLayer.REGULAR, TransitionType.CROSS_FADE));
            // i == 0 forces at least one update, even if isSwapping already reads false.
            for (int i = 0; i < 20 && (i == 0 || sm.isSwapping()); i++) {
                sm.update(0.1f);
            }
            assertTrue(sm.isTop(c));
            sm.disposeAll();
        });
    }

    @Test
    public void pushAndRemove() {
        GdxTestApp.run(() -> {
            boot();
            RecordingScreen a = screen("a", true);
            show(a);
            RecordingScreen b = screen("b", true);
            log.clear();
            push(b);
            // Pushing covers the old top before the new screen is shown.
            assertEquals(Arrays.asList("a:covered", "b:show"), log);
            // The same instance cannot be pushed twice.
            assertFalse(sm.pushScreen(b, ScreenLayer.DIALOG, false));
            RecordingScreen b2 = screen("b", true);
            // A different screen with the same name is refused unless the last argument is true;
            // in that case the existing b is disposed and b2 goes on top.
            assertFalse(sm.pushScreen(b2, ScreenLayer.DIALOG, false));
            assertTrue(sm.pushScreen(b2, ScreenLayer.DIALOG, true));
            assertTrue(sm.isTop(b2));
            assertTrue(log.contains("b:dispose"));

            assertFalse(sm.removeScreen(a));
            log.clear();
            // Removal is deferred: b2 stays on top until the next update, which acts a and then
            // disposes b2.
            assertTrue(sm.removeScreen(b2));
            assertTrue(sm.isTop(b2));
            sm.update(1 / 60f);
            assertTrue(sm.isTop(a));
            assertEquals(Arrays.asList("a:act", "b:dispose"), log);

            // [z opaque, a opaque, t translucent, d]: removing d with retain reveals t, then a, not z
            show(screen("z", true));
            a = screen("a", true);
            RecordingScreen t = screen("t", false);
            RecordingScreen d = screen("d", true);
            push(a);
            push(t);
            push(d);
            log.clear();
            // With retain, removing d reveals t as top. Because t is translucent, a below it is
            // also told it is top, while z under the opaque a is not. The first three log entries
            // precede that work and are skipped.
            assertTrue(sm.removeScreen(d, true));
            sm.update(1 / 60f);
            assertEquals(Arrays.asList("d:dispose", "t:top", "a:top"), log.subList(3, log.size()));
            log.clear();
            sm.removeScreen(t);
            sm.update(1 / 60f);
            // Removing t without retain does not tell a that it is top again.
            assertFalse(log.contains("a:top"));
            sm.disposeAll();
        });
    }

    @Test
    public void inputReachesTheMainStackTopFirstOnlyWhileIdle() {
        GdxTestApp.run(() -> {
            boot();
            RecordingScreen a = screen("a", true);
            RecordingScreen b = screen("b", false);
            show(a);
            push(b);
            // Only a consumes, so b still sees every event first and passes it down to a.
            a.consume = true;
            log.clear();
            sm.touchDown(5, 5, 0, 0);
            sm.touchUp(5, 5, 0, 0);
            sm.touchDragged(5, 5, 0);
            sm.tap(5, 5, 1, 0);
            sm.longPress(5, 5);
            sm.pan(5, 5, 1, 1);
            sm.zoom(10, 20);
            List<String> expected = new ArrayList<>();
            for (String e : Arrays.asList("touchDown", "touchUp", "drag", "tap", "longPress", "pan", "zoom")) {
                expected.add("b:" + e);
                expected.add("a:" + e);
            }
            assertEquals(expected, log);

            b.consume = true;
            log.clear();
            // Once b consumes, the tap and the escape key stop at b (escape arrives as back), and
            // the calls report the input as handled.
            assertTrue(sm.tap(5, 5, 1, 0));
            assertTrue(sm.keyUp(Input.Keys.ESCAPE));
            assertEquals(Arrays.asList("b:tap", "b:back"), log);

            // through the router's gesture detection: a quick touch is a tap
            b.consume = false;
            log.clear();
            sm.getInputRouter().touchDown(5, 5, 0, 0);
            sm.getInputRouter().touchUp(5, 5, 0, 0);
            assertEquals(Arrays.asList("b:touchDown", "a:touchDown", "b:tap", "a:tap"), log);

            // during a transition nothing reaches the screens; escape unlocks a disabled game
            sm.showScreen(screen("c", true), ScreenLayer.REGULAR, TransitionType.CROSS_FADE);
            game.setEnabled(false);
            game.lock();
            log.clear();
            // During the transition, input is dropped and reported as unhandled.
            assertFalse(sm.tap(5, 5, 1, 0));
            assertFalse(sm.touchDown(5, 5, 0, 0));
            sm.keyUp(Input.Keys.ESCAPE);
            assertEquals(Collections.emptyList(), log);
            assertFalse(game.isLocked());
            sm.disposeAll();
        });
    }
}
