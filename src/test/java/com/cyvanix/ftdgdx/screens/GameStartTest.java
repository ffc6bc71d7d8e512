/*
 * Boots the game through the test harness and checks its start: the splash screen runs its loading
 * stages for more than sixty updates before the menu replaces it, the menu's buttons then appear
 * in a fixed order and the bottom bar settles at its resting height, and common settings saved
 * before a reboot are read back on the splash, where the back key exits. Screen lookups and widget
 * reads go through GdxTestApp.call or run, so they happen on the GL thread. Both tests share the
 * booted game, and stop tears it down after the class.
 */
package com.cyvanix.ftdgdx.screens;

import com.alvovia.testutil.GameBoot;
import com.alvovia.testutil.GdxTestApp;
import com.alvovia.widget.Widget;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.cyvanix.ftdgdx.GameConstants;
import com.cyvanix.ftdgdx.MainGame;
import com.cyvanix.ftdgdx.Resources;
import com.cyvanix.ftdgdx.ScreenMetrics;
import com.cyvanix.ftdgdx.persistence.CommonSTO;
import org.junit.AfterClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.*;

/** The game's start through the desktop launcher's wiring: splash, then menu. */
public class GameStartTest {
    /**
     * Reads the topmost screen on the GL thread, so the test never touches the screen stack while
     * a frame is running.
     */
    private static Object top() {
        return GdxTestApp.call(() -> GameBoot.game().getScreenManager().getTop().screen);
    }

    @AfterClass
    public static void stop() {
        GameBoot.stop();
    }

    @Test
    public void splashLoadsForASecondThenTheMenuRevealsItsButtonsAndBars() throws Exception {
        GameBoot.boot("splash_screen");
        long start = System.currentTimeMillis();
        assertEquals(GameConstants.ScreenResolution.FHD_1920x1080, ScreenMetrics.getInstance().getResolution());
        SplashScreen splash = (SplashScreen) top();
        Set<GameConstants.LaunchStage> stages = EnumSet.noneOf(GameConstants.LaunchStage.class);
        // Polls the splash state as fast as the GL thread answers until the menu is on top, capped
        // at 30 s so that a stuck load fails the asserts instead of hanging; the set records every
        // stage seen along the way.
        while (!"menu_screen".equals(GameBoot.top()) && System.currentTimeMillis() - start < 30000) {
            stages.add(GdxTestApp.call(splash::getState));
        }
        assertTrue("a second of the game's 1/60 s updates", splash.getFrameCount() > 60);
        // Both loading stages show the spinning image and the text; a fast atlas leaves LOADING before boot returns.
        assertTrue(stages.contains(GameConstants.LaunchStage.LOADING) || stages.contains(GameConstants.LaunchStage.LOADING_ADD));

        MenuScreen menu = (MenuScreen) top();
        List<Widget> buttons = Arrays.asList(menu.infoButton, menu.shareButton, menu.rateButton, menu.settingsButton,
                menu.adsButton, menu.powerButton, menu.downloadButton, menu.newButton);
        List<Widget> shown = new ArrayList<>();
        // A one-element array, so the GL-thread lambda can write the bar's height. NaN means not
        // every button has been seen yet, and since NaN never equals originalY, the loop keeps
        // running.
        float[] hudY = {Float.NaN};
        // Each pass runs one GL task, for up to 1500 passes; the loop ends as soon as all buttons
        // have shown and the bar is back at its original Y.
        for (int i = 0; i < 1500 && hudY[0] != menu.bottomHud.originalY; i++) {
            GdxTestApp.run(() -> {
                for (Widget button : buttons) {
                    // A button joins the list the first time it is visible, so the list's order is
                    // the order of appearance; the later equality with buttons checks that reveal
                    // order.
                    if (button.getActor().isVisible() && !shown.contains(button)) {
                        shown.add(button);
                    }
                }
                hudY[0] = shown.size() < buttons.size() ? Float.NaN : menu.bottomHud.button.getActor().getY();
            });
        }
        assertEquals(buttons, shown);
        assertEquals(menu.bottomHud.originalY, hudY[0], 0f);
    }

    @Test
    public void commonSettingsLoadAtStartAndBackOnTheSplashExits() throws Exception {
        GameBoot.boot("menu_screen");
        CommonSTO sto = Resources.commonStorage.getSto();
        // Saves sound off and a count of 3 to disk, then changes the in-memory values, so the next
        // boot only reports false and 3 if it loads them from the file.
        GdxTestApp.run(() -> {
            sto.setSoundOn(false);
            sto.setLikeItRateItShownCount(3);
            GameBoot.game().getStorage().save(Resources.commonStorage, true);
            sto.setSoundOn(true);
            sto.setLikeItRateItShownCount(0);
        });
        try {
            GameBoot.boot("splash_screen");
            assertFalse(Resources.commonStorage.getSto().isSoundOn());
            assertEquals(3, Resources.commonStorage.getSto().getLikeItRateItShownCount());

            // GameBoot.exits returns how many times the app asked to exit during the call; one
            // BACK on the splash must give exactly one.
            assertEquals(1, GameBoot.exits(() -> GameBoot.game().getScreenManager().keyUp(Input.Keys.BACK)));
        } finally {
            // Deletes the saved file so later tests start from default settings.
            GdxTestApp.run(() -> Gdx.files.local(Resources.commonStorage.getSto().getFileName()).delete());
        }
    }
}
