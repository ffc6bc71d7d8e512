package com.cyvanix.ftdgdx;

import com.alvovia.common.network.NetworkMonitor.NetworkStatus;
import com.alvovia.screen.ScreenManager;
import com.alvovia.screen.StageScreen;
import com.alvovia.testutil.GameBoot;
import com.alvovia.testutil.GdxTestApp;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.ScreenUtils;
import org.junit.AfterClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;

/** MainGame's frame loop and network reports, and SplashApp, in the test window. */
public class MainGameTest {
    @AfterClass
    public static void stop() {
        // Runs once after every test, because the tests share one booted game rather than booting
        // per test.
        GameBoot.stop();
    }

    @Test
    public void renderGoesOnWhenAScreenThrowsAndPlaysQueuedSoundsTwoAtMost100MsApart() throws Exception {
        MainGame game = GameBoot.boot("menu_screen").game;
        Resources resources = Resources.getInstance();
        List<Long> played = new ArrayList<>();
        GdxTestApp.run(() -> {
            // Sound is switched off for the duration of the test and switched back on after the
            // polling loop, so the queue is worked through without audio being heard.
            Resources.commonStorage.getSto().setSoundOn(false);
            game.getScreenManager().pushScreen(new StageScreen<MainGame>("throwing", game, false, true, false) {
                int frames;

                @Override
                public void render(BitmapFont font, int fps) {
                    // Only the first three frames throw; after that render does nothing, so the
                    // overlay screen stays pushed while the loop is expected to keep running.
                    if (frames++ < 3) {
                        throw new IllegalStateException("test: a screen that throws");
                    }
                }
            }, ScreenManager.ScreenLayer.OVERLAY, true);
            // The recording below starts from this value, so played[0] is this time and each later
            // entry is a new value written while the queue drains.
            resources.lastSoundTime = System.currentTimeMillis();
            for (int i = 0; i < 3; i++) {
                resources.enqueueSound(GameConstants.GameEvent.CLICK_BUTTON, 1f, false);
            }
        });
        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() - start < 600) {
            // Each pass reads lastSoundTime inside GdxTestApp.run, the same way the setup wrote
            // the queue, for a total of 600 ms of polling.
            GdxTestApp.run(() -> {
                if (played.isEmpty() || played.get(played.size() - 1) != resources.lastSoundTime) {
                    played.add(resources.lastSoundTime);
                }
            });
        }
        Resources.commonStorage.getSto().setSoundOn(true);
        // Three distinct values are expected, each more than 100 ms after the one before.
        assertEquals(3, played.size());
        assertTrue(played.get(1) - played.get(0) > 100);
        assertTrue(played.get(2) - played.get(1) > 100);
    }

    @Test
    public void aNetworkChangeReachesTheAdManagerWhichChecksItsVersionWhenConnected() throws Exception {
        MainGame game = GameBoot.boot("menu_screen").game;
        // A zero time makes the saved last-check time long past, unlike the launcher tests, which
        // store the current time so that no check is due.
        Gdx.app.getPreferences("advar_prefs").putLong("k_am_l_v_c_ontime", 0).flush();
        // Only requests after this count are checked, since the boot itself may already have made
        // some.
        int start = GameBoot.server.getRequests().size();
        game.mainNetworkStatusChanged(NetworkStatus.CONNECTED);
        game.mainNetworkStatusChanged(NetworkStatus.DISCONNECTED);
        // Connected and then at once disconnected must not have produced a request; this is
        // checked immediately, with no wait.
        assertEquals(start, GameBoot.server.getRequests().size());
        game.mainNetworkStatusChanged(NetworkStatus.CONNECTED);
        // Waits up to 100 × 50 ms = 5 s for the first new request to arrive.
        for (int i = 0; i < 100 && GameBoot.server.getRequests().size() == start; i++) {
            Thread.sleep(50);
        }
        List<String> requests = GameBoot.server.getRequests();
        // Only the first new request is compared; any that follow are ignored.
        assertEquals(Collections.singletonList("/MultyGameServer/rest/hello/com.cyvanix.ftdgdx"), requests.subList(start, start + 1));
    }

    @Test
    public void splashAppDrawsBadlogicAtTheOriginOverRed() {
        // The shared game is stopped so that SplashApp is the only listener drawing frames.
        GameBoot.stop();
        GdxTestApp.setListener(new SplashApp());
        // Several frames are stepped so that the read-back happens after SplashApp has drawn.
        GdxTestApp.frames(3);
        byte[] pixels = GdxTestApp.call(() -> ScreenUtils.getFrameBufferPixels(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), false));
        int width = GdxTestApp.call(() -> Gdx.graphics.getWidth());
        int height = GdxTestApp.call(() -> Gdx.graphics.getHeight());
        GdxTestApp.setListener(null);
        // rows start at the bottom; badlogic.jpg is 256x256, its bottom-left corner is not red
        int inside = (10 * width + 10) * 4;
        // A point 10 px in from the top-right corner, 4 bytes per RGBA pixel; at 800x480 it is
        // ((470 * 800) + 790) * 4 = 1507160.
        int outside = ((height - 10) * width + width - 10) * 4;
        assertArrayEquals(new byte[] {(byte) 255, 0, 0}, new byte[] {pixels[outside], pixels[outside + 1], pixels[outside + 2]});
        // The & 0xff turns the signed byte into 0..255 before it is compared with 255.
        assertNotEquals(255, pixels[inside] & 0xff);
    }
}
