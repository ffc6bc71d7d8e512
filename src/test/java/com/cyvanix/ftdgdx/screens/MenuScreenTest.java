/*
 * Drives the main menu the way a user would, through touches sent to the real input processor, and
 * checks dialogs, opened links, pushed overlay screens, the language list, the buttons fed by
 * version info, and the level list with its progress. menu() boots to the menu and waits until its
 * opening animation has settled. tap, dialog and answer form the common loop: touch a widget, read
 * the open popup's texts, press one of its buttons. version() writes fields straight into the game
 * data and the config by reflection, then calls the menu's onVersionLoaded. Every read of game
 * state goes through GdxTestApp on the GL thread.
 */
package com.cyvanix.ftdgdx.screens;

import com.alvovia.testutil.Actors;
import com.alvovia.testutil.GameBoot;
import com.alvovia.testutil.GdxTestApp;
import com.alvovia.widget.Widget;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.cyvanix.ftdgdx.MainGame;
import org.junit.AfterClass;
import org.junit.Test;

import java.util.List;

import static com.alvovia.testutil.Actors.texts;
import static org.junit.Assert.*;

/** The main menu's buttons, language list and version-driven buttons, and the level list, as a user drives them. */
public class MenuScreenTest {
    @AfterClass
    public static void stop() {
        GameBoot.stop();
    }

    private static MenuScreen menu() throws Exception {
        GameBoot.boot("menu_screen");
        MenuScreen menu = (MenuScreen) GdxTestApp.call(() -> GameBoot.game().getScreenManager().getTop().screen);
        // Waits up to 600 frames for the side slider to reach state 1 and the power button to have
        // no running actions; the extra 90 frames afterwards let the remaining effects finish, so
        // taps land on final positions.
        for (int i = 0; i < 600 && GdxTestApp.call(() -> menu.sideSlider.getState() != 1 || menu.powerButton.getActor().getActions().size > 0); i++) {
            GdxTestApp.frames(1);
        }
        GdxTestApp.frames(90);
        return menu;
    }

    /** A touch down and up at the middle of the widget, through the game's input. */
    static void tap(Widget w) {
        tap(w.getActor());
    }

    static void tap(Actor a) {
        GdxTestApp.run(() -> {
            // Converts the actor's centre from local to stage to screen coordinates, because the
            // input processor takes screen pixels, with y counted from the top.
            Vector2 p = a.getStage().stageToScreenCoordinates(a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2)));
            Gdx.input.getInputProcessor().touchDown((int) p.x, (int) p.y, 0, 0);
            Gdx.input.getInputProcessor().touchUp((int) p.x, (int) p.y, 0, 0);
        });
        // Two frames let the stage handle the touch and run any listener it triggers before the
        // caller checks the result.
        GdxTestApp.frames(2);
    }

    static List<String> dialog() {
        // Returns null when no popup is open, which lets tests assert that a dialog has closed;
        // otherwise it returns the popup's texts in tree order, title first.
        return GdxTestApp.call(() -> GameBoot.game().getHost().getActivePopup() == null ? null : texts((Actor) GameBoot.game().getHost().getActivePopup()));
    }

    static void answer(String text) {
        GdxTestApp.run(() -> click(text));
        // Thirty frames give the dialog time to close and its result handler time to run.
        GdxTestApp.frames(30);
    }

    static void click(String text) {
        // Not wrapped in GdxTestApp, so callers must already be on the GL thread, as answer and
        // GameBoot.exits are.
        Actors.click((Dialog) GameBoot.game().getHost().getActivePopup(), text);
    }

    static Object top() {
        return GdxTestApp.call(() -> GameBoot.game().getScreenManager().getTop().screen);
    }

    @Test
    public void menuButtonsAskOpenAndPush() throws Exception {
        MenuScreen menu = menu();
        MainGame game = GameBoot.game();
        // The platform records each URL or share text it was asked to open, in order, so later
        // asserts can index into it.
        List<String> opened = GameBoot.launcher.platform.opened;
        tap(menu.infoButton);
        assertEquals("[License, The pictures are licensed under CC BY-SA 4.0. Open the license?, Yes, No]", dialog().toString());
        answer("Yes");
        assertEquals("[http://creativecommons.org/licenses/by-sa/4.0/]", opened.toString());
        assertNull(dialog());

        tap(menu.shareButton);
        assertEquals("share: " + game.getHost().getString("tell") + " " + game.getHost().getString("share_play_game")
                + "\nhttps://play.google.com/store/apps/details?id=com.cyvanix.ftdgdx", opened.get(1));
        tap(menu.rateButton);
        assertEquals("Rate us", dialog().get(0));
        answer("Cancel");

        tap(menu.backButton);
        assertEquals("[Exit, Do you really want to exit the game?, Yes, No]", dialog().toString());
        answer("No");
        assertNull(dialog());
        // The BACK key on the menu opens the same exit dialog as the back button; pressing Yes
        // must request exactly one exit.
        GdxTestApp.run(() -> game.getScreenManager().keyUp(Input.Keys.BACK));
        assertEquals("Exit", dialog().get(0));
        assertEquals(1, GameBoot.exits(() -> click("Yes")));
        GdxTestApp.frames(30);

        // Each button must push the overlay with the matching id; the loop removes the overlay
        // directly and waits for the menu again before the next tap.
        String[] pushed = {"id_settings_screen", "id_adsoff_screen", "id_promo_games_screen"};
        Widget[] buttons = {menu.settingsButton, menu.adsButton, menu.powerButton};
        for (int i = 0; i < 3; i++) {
            tap(buttons[i]);
            GameBoot.waitFor(pushed[i]);
            if (i == 2) {
                // Changes power while the promo overlay is up, so the final check proves the
                // menu's power label shows the config's count when the menu returns.
                GdxTestApp.run(() -> game.getHost().changePower(7));
            }
            Object overlay = top();
            GdxTestApp.run(() -> game.getScreenManager().removeScreen((com.alvovia.screen.Screen) overlay, true));
            GameBoot.waitFor("menu_screen");
        }
        assertEquals("" + GdxTestApp.call(() -> game.getHost().getPowerCount()), GdxTestApp.call(() -> texts(menu.powerLabel.getActor()).get(0)));

        // cheatClicks is static, so it is reset before and after the loop to keep other tests from
        // inheriting taps.
        MenuScreen.cheatClicks = 0;
        // The lock is checked before each tap, so it must hold through 25 taps and open only after
        // the 26th.
        for (int i = 0; i < 26; i++) {
            assertFalse(game.getHost().isCheatUnlocked());
            tap(menu.powerContainer);
        }
        assertTrue(game.getHost().isCheatUnlocked());
        MenuScreen.cheatClicks = 0;
    }

    @Test
    public void languageListSwitchesTheMenuAndClosesByItself() throws Exception {
        MenuScreen menu = menu();
        MainGame game = GameBoot.game();
        Widget langs = menu.languagesGroup.getWidget("langs");
        // The back button's resting X, used to check that opening and closing the language list
        // puts it back in place.
        float backX = GdxTestApp.call(() -> menu.backButton.getActor().getX());
        tap(menu.languageButton);
        GdxTestApp.frames(40);
        assertEquals(backX, GdxTestApp.call(() -> menu.backButton.getActor().getX()), 0.5f);
        assertTrue(GdxTestApp.call(() -> langs.getActor().isVisible() && !menu.languageButton.getActor().isVisible()));
        // The language items are named from lang_1, so the zero-based locale index is shifted by
        // one.
        int ru = GdxTestApp.call(() -> com.cyvanix.ftdgdx.Resources.getInstance().getLocaleIndex().get(com.alvovia.lang.Languages.Language.RU));
        tap(langs.getWidget("lang_" + (ru + 1)));
        GdxTestApp.frames(40);
        assertEquals(com.alvovia.lang.Languages.Language.RU, GdxTestApp.call(() -> game.getLocale().getLocale(com.alvovia.locale.LocaleProvider.ContentType.COMMON)));
        assertTrue(GdxTestApp.call(() -> langs.getWidget("lang_" + (ru + 1)).getWidget("lang_pointer").getActor().isVisible()));
        assertFalse(GdxTestApp.call(() -> langs.getWidget("lang_1").getWidget("lang_pointer").getActor().isVisible()));
        assertFalse(GdxTestApp.call(() -> langs.getActor().isVisible()));
        assertEquals(backX, GdxTestApp.call(() -> menu.backButton.getActor().getX()), 0.5f);
        tap(menu.backButton);
        // The exit dialog now shows Russian text, which shows that the switch also reached popups.
        assertEquals("Выход", dialog().get(0));
        answer("Нет");

        // With the group moved to X 100, opening the list pushes the back button left of the
        // screen, and the list must then close by itself within 400 frames, without a tap,
        // bringing the button back.
        GdxTestApp.run(() -> menu.languagesGroup.getActor().setX(100));
        tap(menu.languageButton);
        GdxTestApp.frames(40);
        assertTrue(GdxTestApp.call(() -> langs.getActor().isVisible() && menu.backButton.getActor().getX() < 0));
        for (int i = 0; i < 400 && GdxTestApp.call(() -> langs.getActor().isVisible()); i++) {
            GdxTestApp.frames(1);
        }
        GdxTestApp.frames(60);
        assertFalse(GdxTestApp.call(() -> langs.getActor().isVisible()));
        assertEquals(backX, GdxTestApp.call(() -> menu.backButton.getActor().getX()), 0.5f);
    }

    /** Gives the config the version info (and game data) a server would send, as the version load does. */
    static void version(MenuScreen menu, String versionJson, String gameDataJson) throws Exception {
        MainGame game = GameBoot.game();
        Object data = game.getGameData();
        // Each top-level field of gameDataJson is set on the game data object by name, with Gson
        // converting the JSON to the field's declared generic type; an unknown name throws
        // NoSuchFieldException.
        com.google.gson.JsonObject fields = com.google.gson.JsonParser.parseString(gameDataJson).getAsJsonObject();
        for (String name : fields.keySet()) {
            java.lang.reflect.Field f = data.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(data, new com.google.gson.Gson().fromJson(fields.get(name), f.getGenericType()));
        }
        // The version field is declared on BaseConfig, so it is looked up there and set on the
        // config instance that getHost returns.
        java.lang.reflect.Field f = com.alvovia.template.game.config.BaseConfig.class.getDeclaredField("version");
        f.setAccessible(true);
        f.set(game.getHost(), new com.google.gson.Gson().fromJson(versionJson, com.alvovia.common.storage.GameVersion.class));
        // Calls the handler on the GL thread after both writes, so the menu reads the new data in
        // one pass.
        GdxTestApp.run(menu::onVersionLoaded);
    }

    static float alpha(Widget w) {
        return GdxTestApp.call(() -> w.getActor().getColor().a);
    }

    @Test
    public void versionInfoDrivesDownloadNewAndNotice() throws Exception {
        MenuScreen menu = menu();
        List<String> opened = GameBoot.launcher.platform.opened;
        // Without version info, the download and new buttons sit at alpha 0.6 and taps on them do
        // nothing: no screen is pushed and nothing is opened.
        assertEquals(0.6f, alpha(menu.downloadButton), 0.01f);
        assertEquals(0.6f, alpha(menu.newButton), 0.01f);
        assertFalse(GdxTestApp.call(() -> menu.messageLabel.getActor().isVisible() || menu.downloadButton.getWidget("circle").getActor().isVisible()));
        tap(menu.downloadButton);
        tap(menu.newButton);
        assertEquals("menu_screen", GameBoot.top());
        assertTrue(opened.isEmpty());

        GdxTestApp.run(() -> GameBoot.launcher.host.markInstalled("com.example.inst"));
        GameBoot.game().getCoinsManager().getRewardData().getRewarded().put("com.example.done", null);
        // installed: weight 0; rewarded (not new): weight/6 = 0; not in the "in" locales: 0
        version(menu, "{promoMessages:[{text:{EN:'Try Puzzles',RU:'Пазлы'},link:'http://example.org/p',weight:1},"
                + "{text:{EN:'Inst'},packageId:'com.example.inst',weight:600},{text:{EN:'Done'},packageId:'com.example.done',weight:5},"
                + "{text:{EN:'Not here'},link:'http://example.org/x',weight:600,loc:{locType:'in',locs:['ru']}}],newPackageId:'com.example.newer'}", "{}");
        // With the other three messages at weight 0, the English text of the only remaining one is
        // shown. Tapping it opens its link, and newPackageId makes the new button fully opaque and
        // points it at that package's store page.
        assertEquals("Try Puzzles", GdxTestApp.call(() -> texts(menu.messageLabel.getActor()).get(0)));
        tap(menu.messageLabel);
        assertEquals(1f, alpha(menu.newButton), 0.01f);
        tap(menu.newButton);
        assertEquals("[http://example.org/p, https://play.google.com/store/apps/details?id=com.example.newer]", opened.toString());

        // The 'out' rule excludes only ru, so the English text shows. Tapping a message that has a
        // packageId registers that package as a waiting reward, and with no newPackageId in this
        // version the new button uses the game data's newVerId.
        version(menu, "{promoMessages:[{text:{EN:'Get Go'},packageId:'com.example.go',weight:6,loc:{locType:'out',locs:['ru']}}]}",
                "{newVerId:'com.example.v2',maxMoreLevels:5,moreLevels:[{},{}]}");
        tap(menu.messageLabel);
        assertTrue(GameBoot.game().getCoinsManager().getRewardData().getWaiting().containsKey("com.example.go"));
        tap(menu.newButton);
        assertEquals("[https://play.google.com/store/apps/details?id=com.example.go, https://play.google.com/store/apps/details?id=com.example.v2]",
                opened.subList(2, 4).toString());
        // The two moreLevels entries give the +2 badge; the circle and full alpha mark new levels,
        // and tapping now opens the level list.
        assertEquals("+2", GdxTestApp.call(() -> texts(menu.downloadButton.getActor()).get(0)));
        assertTrue(GdxTestApp.call(() -> menu.downloadButton.getWidget("circle").getActor().isVisible()));
        assertEquals(1f, alpha(menu.downloadButton), 0.01f);
        tap(menu.downloadButton);
        GameBoot.waitFor("id_levels_screen");
    }

    /** The i-th level_item of the list (call on the GL thread). */
    static Actor item(Object levels, int i) {
        // Finds any level_item and returns its parent's i-th child, so indices follow the list's
        // child order.
        return ((LevelsScreen<?, ?>) levels).getStage().getRoot().findActor("level_item").getParent().getChildren().get(i);
    }

    @Test
    public void levelListShowsPacksOpensUnlockedAndDeniesLocked() throws Exception {
        MenuScreen menu = menu();
        MainGame game = GameBoot.game();
        com.cyvanix.ftdgdx.GameConfig config = game.getHost();
        String first = config.getPackAt(0).getId();
        GdxTestApp.run(() -> {
            // Adds save data for the first pack with 30 of 50 differences found, which the first
            // list item must show as 30/50.
            com.cyvanix.ftdgdx.levelpack.storage.LevelSD level = new com.cyvanix.ftdgdx.levelpack.storage.LevelSD(50);
            for (int i = 0; i < 30; i++) {
                level.setDifferenceFound(i);
            }
            config.getLevelPackData(first).getLevelsSavedData().add(level);
        });
        tap(menu.lense.lenseButton.getWidget("play_bttn"));
        GameBoot.waitFor("id_levels_screen");
        LevelsScreen<?, ?> levels = (LevelsScreen<?, ?>) top();
        assertEquals("[1, 30/50][2, 0/100][3, 0/100][Stars:, 1]", GdxTestApp.call(() -> "" + texts(item(levels, 0)) + texts(item(levels, 1))
                + texts(item(levels, 2)) + texts(levels.getStage().getRoot().findActor("earned_stars"))));
        // The third pack is locked and the first is not; tapping the locked item must leave the
        // level list on top.
        assertTrue(GdxTestApp.call(() -> ((Group) item(levels, 2)).findActor("lock").isVisible() && !((Group) item(levels, 0)).findActor("lock").isVisible()));
        tap(GdxTestApp.call(() -> item(levels, 2)));
        GdxTestApp.frames(30);
        assertEquals("id_levels_screen", GameBoot.top());

        tap(GdxTestApp.call(() -> levels.getStage().getRoot().findActor("back_bttn")));
        GameBoot.waitFor("id_menu_screen");
        MenuScreen again = (MenuScreen) top();
        assertEquals("12%", GdxTestApp.call(() -> texts(again.infoLabel.getActor()).get(0)));

        tap(again.lense.lenseButton.getWidget("play_bttn"));
        GameBoot.waitFor("id_levels_screen");
        Object list = top();
        tap(GdxTestApp.call(() -> item(list, 0)));
        GameBoot.waitFor("id_game_screen");
        assertEquals(first, config.getLevelPackId());
        // Changes the stored level directly while the game screen is open; the list shown after
        // going back must then read 31/53 for the first pack.
        GdxTestApp.run(() -> ((com.cyvanix.ftdgdx.levelpack.storage.LevelSD) config.getLevelPackData(first).getLevelsSavedData().get(0)).setDifferenceFound(30));
        GameScreen playing = (GameScreen) top();
        GdxTestApp.frames(120);
        // After 120 frames the game is still on its first round.
        assertEquals(0, playing.getRound().getIdx());
        GdxTestApp.frames(120);
        tap(GdxTestApp.call(() -> playing.getStage().getRoot().findActor("back_bttn")));
        GameBoot.waitFor("id_levels_screen");
        assertEquals("[1, 31/53]", GdxTestApp.call(() -> texts(item(GameBoot.game().getScreenManager().getTop().screen, 0)).toString()));
    }
}
