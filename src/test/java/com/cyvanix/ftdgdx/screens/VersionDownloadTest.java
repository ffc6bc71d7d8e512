/*
 * Checks the version load and level-pack downloads against files served from GameBoot.root().
 * serveFiles copies the stubs/standin/files tree there before any boot and clears the local
 * ftdmsa1 directory, so no pack is present before a test; stop removes both served trees and that
 * directory. waitUntil polls a condition on the GL thread for up to 1800 frames and then asserts
 * it, and dialog reads a popup's message and answers it, so each test can follow an asynchronous
 * load through its UI.
 */
package com.cyvanix.ftdgdx.screens;

import com.alvovia.testutil.Actors;
import com.alvovia.testutil.GameBoot;
import com.alvovia.testutil.GdxTestApp;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.cyvanix.ftdgdx.GameConfig;
import com.cyvanix.ftdgdx.MainGame;
import com.alvovia.screen.ScreenManager;
import com.alvovia.widget.Widget;
import com.alvovia.widget.WidgetFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Supplier;

import static org.junit.Assert.*;

/** Version info and level-pack downloads against the servers' stand-in serving stubs/standin/files. */
public class VersionDownloadTest {
    private static final String VERSION = "/UpdateServer/rest/version/ftdmsa1";

    @BeforeClass
    public static void serveFiles() throws Exception {
        copy(new File("stubs/standin/files"), GameBoot.root());
        GdxTestApp.run(() -> Gdx.files.local("ftdmsa1").deleteDirectory());
    }

    @AfterClass
    public static void stop() throws Exception {
        GameBoot.stop();
        for (String name : new String[] {"ftdmsa1", "UpdateServer"}) {
            // Walks each tree and deletes in reverse order, so files go before the directories
            // that hold them.
            try (java.util.stream.Stream<java.nio.file.Path> paths = Files.walk(new File(GameBoot.root(), name).toPath())) {
                paths.sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        GdxTestApp.run(() -> Gdx.files.local("ftdmsa1").deleteDirectory());
    }

    private static void copy(File from, File to) throws Exception {
        // Files.copy without options throws if the target exists, so the served tree must not
        // already be under the root.
        for (File file : from.listFiles()) {
            File target = new File(to, file.getName());
            if (file.isDirectory()) {
                target.mkdirs();
                copy(file, target);
            } else {
                Files.copy(file.toPath(), target.toPath());
            }
        }
    }

    private static void waitUntil(Supplier<Boolean> condition) {
        for (int i = 0; i < 1800 && !GdxTestApp.call(condition::get); i++) {
            GdxTestApp.frames(1);
        }
        // Asserts after the loop, so a timeout fails with the condition still false.
        assertTrue(GdxTestApp.call(condition::get));
    }

    private static long versionRequests() {
        // Counts only exact matches of the version path.
        return GameBoot.server.getRequests().stream().filter(VERSION::equals).count();
    }

    /** The text of the open dialog, and a click on its button with the given text. */
    private static String dialog(GameConfig config, String click) {
        // Index 1 is the message, the first text after the dialog's title.
        String text = Actors.texts((Actor) config.getActivePopup()).get(1);
        Actors.click((Dialog) config.getActivePopup(), click);
        return text;
    }

    @Test
    public void versionInfoReplacesTheGameDataAndTheMenuShowsItsNotice() throws Exception {
        GameBoot.boot("menu_screen");
        MainGame game = GameBoot.game();
        GameConfig config = game.getHost();
        // The version load is asynchronous. Once it has arrived, the pack count of 4, the
        // new-version flag and newVerId show that it replaced the game data, which is also written
        // to preferences.
        waitUntil(() -> config.getVersion() != null);
        assertEquals(4, config.getAvailablePackCount());
        assertTrue(config.hasNewVersion());
        assertEquals("com.cyvanix.ftdgdx2", game.getGameData().getNewVerId());
        assertTrue(GdxTestApp.call(() -> Gdx.app.getPreferences("ftdmsa1").getString("gameData")).contains("\"availableLevelPacksCount\":4"));
        MenuScreen menu = (MenuScreen) GdxTestApp.call(() -> game.getScreenManager().getTop().screen);
        waitUntil(() -> menu.messageLabel.getActor().isVisible());
        assertEquals("New levels are here: pack 4!", GdxTestApp.call(() -> ((Label) menu.messageLabel.getActor()).getText().toString()));
        assertEquals(1f, menu.newButton.getActor().getColor().a, 0f);
        // Sends the new-install statistic and waits for that request to reach the server.
        GameBoot.launcher.adManager.tryStatNewInstall();
        waitUntil(() -> GameBoot.server.getRequests().stream().anyMatch(r -> r.startsWith("/StatisticServer/rest/new/")));

        // failing on every update server: both are tried and the stored data stays
        File file = new File(GameBoot.root(), VERSION);
        File away = new File(file.getPath() + ".away");
        // Renaming the file keeps the server from serving it; the finally block renames it back so
        // later tests can load versions.
        assertTrue(file.renameTo(away));
        long before = versionRequests();
        GdxTestApp.run(config::checkVersion);
        try {
            // Waits for exactly two new version requests, then five frames so the failure handling
            // has run before the checks.
            waitUntil(() -> versionRequests() == before + 2);
            GdxTestApp.frames(5);
            assertEquals(4, config.getAvailablePackCount());
            assertTrue(config.hasNewVersion());
        } finally {
            assertTrue(away.renameTo(file));
        }
    }

    @Test
    public void aPackIsDownloadedFromTheLevelListAndPlaysAsExternalRounds() throws Exception {
        GameBoot.boot("menu_screen");
        MainGame game = GameBoot.game();
        GameConfig config = game.getHost();
        waitUntil(() -> config.getVersion() != null);
        // Pushes the level list directly instead of going through the menu, then waits for the
        // transition to end.
        GdxTestApp.run(() -> game.getScreenManager().showScreen(new LevelsScreen(game), ScreenManager.ScreenLayer.REGULAR,
                ScreenManager.TransitionType.TRANSITION_LEFT));
        waitUntil(() -> game.getScreenManager().isIdle() && game.getScreenManager().getTop().screen instanceof LevelsScreen);
        LevelsScreen<?, ?> levels = (LevelsScreen<?, ?>) GdxTestApp.call(() -> game.getScreenManager().getTop().screen);
        Widget item = GdxTestApp.call(() -> WidgetFactory.create("level_item", 0));
        // Binds the item at index 3 into a fresh level_item widget and joins bindItem's result
        // with the progress label, giving e.g. "pack4 +" before the download and "pack4 0/100"
        // after.
        Supplier<String> progress = () -> levels.getAdapter().bindItem(3, item, null) + " " + ((Label) item.getLabel("progress_txt").getActor()).getText();
        assertEquals(6, (int) GdxTestApp.call(() -> levels.getAdapter().getCount()));
        assertEquals("pack4 +", GdxTestApp.call(progress::get));

        // coming soon, with the update date of the language
        GdxTestApp.run(() -> levels.selectLevel(4));
        assertEquals("This level will come soon. 1 Mar 2027", GdxTestApp.call(() -> dialog(config, "OK")));

        // an image missing on the server: the message, the item back to not downloaded, then again
        File image = new File(GameBoot.root(), "ftdmsa1/pack4/2_diff.png");
        File away = new File(image.getPath() + ".away");
        assertTrue(image.renameTo(away));
        GdxTestApp.run(() -> levels.selectLevel(3));
        assertEquals("Do you want to download this level pack?", GdxTestApp.call(() -> dialog(config, "Yes")));
        // Waits until the failure dialog is open and the download has stopped.
        waitUntil(() -> config.getActivePopup() != null && !config.isDownloading("pack4"));
        assertFalse(config.hasPack("pack4"));
        assertEquals("pack4 +", GdxTestApp.call(progress::get));
        // The image is put back before Download again is pressed, which lets the retry complete.
        assertTrue(away.renameTo(image));
        assertEquals("Problems with downloading", GdxTestApp.call(() -> dialog(config, "Download again")));
        waitUntil(() -> config.hasPack("pack4") && !config.isDownloading("pack4"));
        assertEquals("pack4 0/100", GdxTestApp.call(progress::get));
        assertTrue(GdxTestApp.call(() -> config.getRounds("pack4").get(0).isExternal()));

        // Selecting the now-downloaded pack starts play and makes it the current pack.
        GdxTestApp.run(() -> levels.selectLevel(3));
        waitUntil(() -> game.getScreenManager().isIdle() && game.getScreenManager().getTop().screen instanceof GameScreen);
        assertEquals("pack4", config.getLevelPackId());
    }
}
