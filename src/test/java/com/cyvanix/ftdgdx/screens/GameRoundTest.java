/*
 * Plays rounds of the built-in packs through the real GameScreen, level list and end screens of a
 * game booted by GameBoot. open sets up power and pack and shows a new GameScreen. until steps
 * frames up to 600 times, moving queued sound requests out of Resources by reflection into heard
 * so tests can check which sounds were asked for. tap maps an image pixel of either picture to
 * screen coordinates and sends it through the screen manager, and press fires a ChangeEvent at a
 * named widget; both step one frame afterwards. The game, the screen and heard are static and
 * shared, so each test starts with open and later helpers act on whatever screen it stored.
 */
package com.cyvanix.ftdgdx.screens;

import com.alvovia.advar.ads.AdLifecycle;
import com.alvovia.screen.ScreenManager;
import com.alvovia.screen.StageScreen;
import com.alvovia.testutil.Actors;
import com.alvovia.testutil.GameBoot;
import com.alvovia.testutil.GdxTestApp;
import com.alvovia.widget.Label;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.cyvanix.ftdgdx.GameConfig;
import com.cyvanix.ftdgdx.MainGame;
import com.cyvanix.ftdgdx.Resources;
import com.cyvanix.ftdgdx.desktop.DesktopLauncher;
import com.cyvanix.ftdgdx.levelpack.storage.LevelSD;
import org.junit.AfterClass;
import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;

/** Playing a round of the built-in packs through the real screens, taps at the items' zones. */
public class GameRoundTest {
    static MainGame game;
    static GameScreen screen;
    static final List<String> heard = new ArrayList<>();

    @AfterClass
    public static void stop() {
        GameBoot.stop();
        // Deletes the saved storage file so the finds, power and flags written by these tests do
        // not carry over to a later run.
        GdxTestApp.run(() -> Gdx.files.local(Resources.commonStorage.getSto().getFileName()).delete());
    }

    /** A fresh game on the game screen of the given pack, with power; sounds are heard, not played. */
    static GameScreen open(int pack, int power) throws Exception {
        game = GameBoot.boot("menu_screen").game;
        GdxTestApp.run(() -> {
            // Cleared so that the first series of quick misses shows its message again in every
            // test that opens a game.
            Resources.commonStorage.getSto().setBadClicksNotified(false);
            host().changePower(power);
            // The pack is chosen by its position in the host's list, and its id is what gets
            // selected.
            host().selectPack(host().getPackAt(pack).getId());
            game.getScreenManager().showScreen(new GameScreen(game), ScreenManager.ScreenLayer.REGULAR,
                    ScreenManager.TransitionType.TRANSITION_LEFT);
        });
        waitFor("id_game_screen");
        // Sounds queued while the screen opened are dropped, so heard only holds what each test
        // causes.
        heard.clear();
        return screen = (GameScreen) top();
    }

    static GameConfig host() {
        return game.getHost();
    }

    static StageScreen<?> top() {
        return GdxTestApp.call(GameRoundTest::topNow);
    }

    static StageScreen<?> topNow() {
        return game.getScreenManager().getTop().screen;
    }

    /** Steps frames until the condition holds (at most 10 s), noting the sounds queued meanwhile. */
    static void until(Callable<Boolean> condition) throws Exception {
        // soundQueue and lastSoundTime are read by reflection on Resources.
        Field queue = Resources.class.getDeclaredField("soundQueue");
        Field time = Resources.class.getDeclaredField("lastSoundTime");
        queue.setAccessible(true);
        time.setAccessible(true);
        for (int i = 0; i < 600; i++) {
            if (GdxTestApp.call(() -> {
                // Before each read, lastSoundTime is set to Long.MAX_VALUE, in keeping with sounds
                // being heard rather than played.
                time.set(Resources.getInstance(), Long.MAX_VALUE);
                List<?> sounds = (List<?>) queue.get(Resources.getInstance());
                // Each request's sound field is recorded by its toString, the names the tests look
                // for, such as LEVEL_START or ITEM_FOUND.
                for (Object request : sounds) {
                    Field sound = request.getClass().getDeclaredField("sound");
                    sound.setAccessible(true);
                    heard.add(sound.get(request).toString());
                }
                // The queue is cleared after reading, so the same request is never counted twice.
                sounds.clear();
                return condition.call();
            })) {
                return;
            }
        }
        fail("condition not met");
    }

    static void waitFor(String name) throws Exception {
        // Both the name and an idle manager are needed, so a screen still in its transition does
        // not count as arrived.
        until(() -> name.equals(topNow().getName()) && game.getScreenManager().isIdle());
    }

    /** Taps image pixel (x, y) of the top or bottom picture through the screen manager's input. */
    static void tap(boolean inTop, float x, float y) throws Exception {
        GdxTestApp.run(() -> {
            Rectangle r = inTop ? screen.initialRectTop : screen.initialRectBottom;
            // Image y runs down from the top and stage y runs up, hence r.y + r.height - y *
            // stretchY; with r = (100, 50, 400, 300) and stretch 0.5, pixel (245, 118) maps to
            // (222.5, 291).
            Vector2 p = new Vector2(r.x + x * screen.stretchX, r.y + r.height - y * screen.stretchY);
            screen.getStage().stageToScreenCoordinates(p);
            game.getScreenManager().tap(p.x, p.y, 1, 0);
        });
        // until(() -> true) steps one frame so the tap's effects and sounds are processed.
        until(() -> true);
    }

    /** Clicks the named widget of the screen on top. */
    static void press(String name) throws Exception {
        GdxTestApp.run(() -> topNow().getStage().getRoot().findActor(name).fire(new ChangeEvent()));
        until(() -> true);
    }

    static String text(Label label) {
        // The widget Label wraps a scene2d Label, whose text is read on the app thread.
        return GdxTestApp.call(() -> ((com.badlogic.gdx.scenes.scene2d.ui.Label) label.getActor()).getText().toString());
    }

    /** The open dialog, or null. */
    static Dialog dialog() {
        return (Dialog) host().getDialogs().getActivePopup();
    }

    /** What the open dialog shows: title, text, buttons. */
    static String asked() {
        return GdxTestApp.call(() -> Actors.texts(dialog()).toString());
    }

    /** Presses the open dialog's button showing that text. */
    static void answer(String button) {
        GdxTestApp.run(() -> Actors.click(dialog(), button));
    }

    /** Back to the level list, then a new game screen of the selected pack. */
    static void reopen() throws Exception {
        press("back_bttn");
        waitFor("id_levels_screen");
        // SNAP shows the new game screen without a sliding transition.
        GdxTestApp.run(() -> game.getScreenManager().showScreen(new GameScreen(game), ScreenManager.ScreenLayer.REGULAR,
                ScreenManager.TransitionType.SNAP));
        waitFor("id_game_screen");
        screen = (GameScreen) top();
    }

    /** The text of the named label of the screen on top. */
    static String text(String name) {
        return GdxTestApp.call(() -> ((com.badlogic.gdx.scenes.scene2d.ui.Label) topNow().getStage().getRoot().findActor(name)).getText().toString());
    }

    /** The textures, meshes and shaders alive now. */
    static String glObjects() {
        return GdxTestApp.call(() -> Texture.getManagedStatus() + Mesh.getManagedStatus() + ShaderProgram.getManagedStatus());
    }

    static int marks() {
        // The first child of topLayer is not a mark, so the marks are the children after it.
        return GdxTestApp.call(() -> screen.topLayer.getChildren().size - 1);
    }

    @Test
    public void theRoundOpensWithItsPicturesHudAndIntroAndBackSavesItsFindsForTheNextVisitThenAFinishedPackStartsAfresh() throws Exception {
        open(0, 0);
        // The intro finishes when LEVEL_START has been queued.
        until(() -> heard.contains("LEVEL_START"));
        assertEquals(Arrays.asList("0", "0 / 3", "© Placeholder art", "Level 1-1", "10"), Arrays.asList(text(screen.powerText),
                text(screen.progressText), text(screen.copyrightText), text(screen.levelProgressText), text(screen.countText)));
        // With nothing found yet, the bottom picture's layer holds only its two base children.
        assertEquals(2, (int) GdxTestApp.call(() -> screen.bottomLayer.getChildren().size));

        tap(true, 245, 118);
        String gl = glObjects();
        reopen();
        // Leaving the round and opening it again must leave the same textures, meshes and shaders
        // alive, so the old screen freed everything it made.
        assertEquals(gl, glObjects());
        assertEquals(1, marks());
        assertEquals("1 / 3", text(screen.progressText));

        // Every difference of every pack1 round is set found directly in the saved data, making
        // the pack finished.
        GdxTestApp.run(() -> host().getRounds("pack1").forEach(r -> ((LevelSD) r.getLevelSD()).getDifferenceStatus().replaceAll(i -> LevelSD.DIFF_STATUS_FOUND)));
        reopen();
        assertEquals(0, marks());
        // A finished pack starts over at its first level with no finds and no marks.
        assertEquals(Arrays.asList("Level 1-1", "0 / 3"), Arrays.asList(text(screen.levelProgressText), text(screen.progressText)));
    }

    @Test
    public void aTapOnAnItemMarksItInBothPicturesAndEarnsPowerWhileTapsOutsideDoNothing() throws Exception {
        open(0, 0);
        // (920, 100) on the top picture is outside every item and changes nothing; (722, 246) on
        // the bottom one is the second item.
        tap(true, 920, 100);
        tap(false, 722, 246);
        assertEquals(1, marks());
        // The bottom layer has one child beyond its two base ones, the mark for the same item.
        assertEquals(1, (int) GdxTestApp.call(() -> screen.bottomLayer.getChildren().size - 2));
        assertEquals(1, host().getPowerCount());
        assertTrue(GdxTestApp.call(() -> screen.earnedPowerWidget.getActor().isVisible()));
        assertEquals(" 1", text(screen.earnedPowerWidget.getLabel("mm_power_txt")));
        // The earned-power popup shows " 1" and then hides itself, after which the HUD power reads
        // 1.
        until(() -> !screen.earnedPowerWidget.getActor().isVisible());
        assertTrue(heard.contains("ITEM_FOUND"));
        assertEquals("1", text(screen.powerText));
        assertEquals("1 / 3", text(screen.progressText));
        // The mark added to the top picture is 160 wide.
        assertEquals(160f, GdxTestApp.call(() -> screen.topLayer.getChildren().get(1).getWidth()), 0f);
        // Index 1 is the item at (722, 246), the second in the list used by the full-round test.
        assertTrue(((LevelSD) screen.getRound().getLevelSD()).isDifferenceFound(1));
    }

    @Test
    public void threeQuickMissesCostFivePowerWithAMessageTheFirstTimeAndNothingWithoutPower() throws Exception {
        // Starting at 6 power, three quick misses cost 5 and leave 1, with the message shown
        // because the flag was cleared in open.
        open(0, 6);
        for (int i = 0; i < 3; i++) {
            tap(true, 500, 600);
        }
        until(() -> dialog() != null);
        assertTrue(heard.contains("CLICK_WRONG"));
        // Power is already taken when the message appears; the penalty sound comes only after OK.
        assertEquals(1, host().getPowerCount());
        assertTrue(Resources.commonStorage.getSto().isBadClicksNotified());
        answer("OK");
        until(() -> heard.contains("CLICK_PENALTY"));
        assertEquals("1", text(screen.powerText));

        for (int i = 0; i < 3; i++) {
            tap(true, 500, 600);
        }
        // With only 1 power left, three more misses take nothing and show no message.
        assertEquals(1, host().getPowerCount());
        assertNull(dialog());
    }

    @Test
    public void aHintSpendsItsCostOnlyOnYesAndSpinsTheBigMarkOverAnUnfoundItemThenHidesIt() throws Exception {
        open(0, 10);
        // Zooming in first lets the test check that taking a hint resets the zoom to 1.
        press("zoom_in_bttn");
        press("hint_bttn");
        assertEquals("[Show where a difference is?: 10, Do you really want a hint?, Yes, No]", asked());
        answer("No");
        // No leaves power at 10; Yes takes all 10, the hint's cost as the dialog shows it.
        assertEquals(10, host().getPowerCount());
        press("hint_bttn");
        answer("Yes");
        assertEquals(0, host().getPowerCount());
        assertEquals(1f, screen.zoom, 0f);
        // Waits for the hint sound and for the big mark to have turned past -10 degrees, then for
        // the mark to hide.
        until(() -> heard.contains("HINT") && screen.hintMark.getActor().getRotation() < -10);
        assertTrue(GdxTestApp.call(() -> screen.hintMark.getActor().isVisible()));
        until(() -> !screen.hintMark.getActor().isVisible());

        press("hint_bttn");
        // With 0 power the hint offers no choice, only the not-enough message.
        assertEquals("[Not enough power, You do not have enough power for a hint., OK]", asked());
    }

    @Test
    public void skipSpendsItsPriceOnYesAndMovesToTheNextRoundButWithoutEnoughPowerOnlySaysSo() throws Exception {
        open(0, 50);
        Group firstLayer = screen.topLayer;
        Texture firstPicture = GdxTestApp.call(() -> ((TextureRegionDrawable) screen.topImage.getDrawable()).getRegion().getTexture());
        press("skip_bttn");
        assertEquals("[Skip this level?: 30, Do you really want to skip this level?, Yes, No]", asked());
        answer("Yes");
        // With the skip price of 30 shown in the dialog, 50 - 30 = 20 is left.
        assertEquals(50 - host().getSkipPrice(), host().getPowerCount());
        until(() -> screen.getRound().getIdx() == 1);
        // the first round's layer and picture are gone
        assertFalse(GdxTestApp.call(firstLayer::hasParent));
        // A zero handle means the first round's picture texture was disposed when the round
        // changed.
        assertEquals(0, (int) GdxTestApp.call(firstPicture::getTextureObjectHandle));
        assertEquals("Level 1-2", text(screen.levelProgressText));
        press("skip_bttn");
        // 20 is below the price of 30, so the second skip only explains.
        assertEquals("[Not enough power, You do not have enough power to skip the level., OK]", asked());
    }

    @Test
    public void zoomStepsPinchAndDragKeepBothPicturesTogetherInsideTheirFrames() throws Exception {
        open(0, 0);
        List<Float> zooms = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            press("zoom_in_bttn");
            zooms.add(screen.zoom);
        }
        press("zoom_out_bttn");
        zooms.add(screen.zoom);
        // Each step adds about 0.533 until 2.6, where zooming in stops; one step out returns to
        // 2.0666666.
        assertEquals("[1.5333333, 2.0666666, 2.6, 2.6, 2.0666666]", zooms.toString());

        ScreenManager input = game.getScreenManager();
        GdxTestApp.run(() -> {
            // A pinch from a spread of 100 down to 50 halves the zoom: 2.0666666 × 50 / 100 =
            // 1.0333333.
            input.touchDown(300, 300, 0, 0);
            input.zoom(100, 50);
            input.touchDragged(700, 100, 0);
            input.touchUp(700, 100, 0, 0);
        });
        assertEquals(1.0333333f, screen.zoom, 1e-4f);
        // After the drag the pictures stay within their frames, and both layers keep the same
        // position.
        assertFalse(GdxTestApp.call(() -> screen.isOutOfBounds()));
        assertEquals(screen.topLayer.getX(), screen.bottomLayer.getX(), 0f);
        assertEquals(screen.topLayer.getY(), screen.bottomLayer.getY(), 0f);
    }

    @Test
    public void soundHelpAndAuthorButtons() throws Exception {
        open(0, 0);
        press("sound_bttn");
        assertFalse(Resources.commonStorage.getSto().isSoundOn());
        press("sound_bttn");
        assertTrue(Resources.commonStorage.getSto().isSoundOn());

        String gl = glObjects();
        press("help_bttn");
        waitFor("id_help_screen");
        assertEquals("Skip the level", text("about_skip_txt"));
        // A touch anywhere on the help screen returns to the game, and the GL objects must match
        // those before help opened.
        GdxTestApp.run(() -> game.getScreenManager().touchDown(10, 10, 0, 0));
        waitFor("id_game_screen");
        assertEquals(gl, glObjects());

        // The author name opens the art's link through the launcher's platform, which records
        // every link it opens.
        press("author_name");
        List<String> opened = GameBoot.launcher.platform.opened;
        assertEquals("https://example.com/placeholder-art", opened.get(opened.size() - 1));
    }

    @Test
    public void findingAllItemsEndsTheRoundThenTheLastRoundEndsThePackWhosePlayOpensTheNextPack() throws Exception {
        open(0, 50);
        List<String> ads = new ArrayList<>();
        DesktopLauncher launcher = GameBoot.launcher;
        // The proxy records each ad call's method name and answers false to methods that return
        // boolean, and null to all others.
        game.setServices(launcher.platform, null, (AdLifecycle) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AdLifecycle.class}, (proxy, method, args) -> ads.add(method.getName()) && method.getReturnType() == boolean.class ? false : null),
                null, null, launcher.host, launcher.host, launcher.rewards, launcher.host);
        int completed = Resources.commonStorage.getSto().getGamesCompleted();
        // These are the three items of the first round.
        for (int[] item : new int[][] {{245, 118}, {722, 246}, {204, 459}}) {
            tap(true, item[0], item[1]);
        }
        waitFor("id_end_round_screen");
        assertTrue(heard.contains("LEVEL_COMPLETE"));
        // Finishing a round adds one to the completed-games count and shows the next round, #1-2,
        // on the end screen.
        assertEquals(completed + 1, Resources.commonStorage.getSto().getGamesCompleted());
        assertEquals("You found all the differences!", text("complete_desc_txt"));
        assertEquals("#1-2", text("info_txt"));
        // The end screen resumes ads, seen through the proxy's record of method names.
        until(() -> ads.contains("resume"));

        press("play_bttn");
        waitFor("id_game_screen");
        assertEquals("Level 1-2", text(screen.levelProgressText));
        // Two finds and then a skip finish the pack's last round, which shows the pack end screen.
        tap(false, 354, 104);
        tap(false, 707, 229);
        press("skip_bttn");
        answer("Yes");
        waitFor("id_end_pack_screen");
        assertTrue(heard.contains("PACK_COMPLETE"));
        assertEquals("#2-1", text("info_txt"));
        // Because one round was skipped, the pack's all-stars text is not shown.
        assertNotEquals("You got all the stars!", text("complete_desc_txt"));

        press("play_bttn");
        waitFor("id_game_screen");
        screen = (GameScreen) top();
        assertEquals("Level 2-1", text(screen.levelProgressText));
    }

    @Test
    public void skippingThroughTheLastPackEndsItWithoutStarsAndItsPlayGoesToTheLevelList() throws Exception {
        // Pack index 2 is the last one; 100 power covers two skips at the shown price of 30.
        open(2, 100);
        for (int i = 0; i < 2; i++) {
            press("skip_bttn");
            answer("Yes");
        }
        waitFor("id_end_pack_screen");
        // Skipping every round leaves 0 of the pack's 6 differences found, and no next pack is
        // named.
        assertEquals("You found 0 of 6 differences.", text("complete_desc_txt"));
        assertEquals("", text("info_txt"));
        press("play_bttn");
        // With no next pack, play on the last pack's end screen goes back to the level list.
        waitFor("id_levels_screen");
    }
}
