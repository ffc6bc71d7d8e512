/*
 * Exercises the settings, ads-off and promo overlays and the rate prompt on exit, in a game booted
 * against a local server tree. boot writes the hello, config and resource files under
 * GameBoot.root() that the ad manager requests, with two SELF_GAME parts built by part, and
 * optionally waits until the ads-off block has loaded. The helpers fire change events on actors
 * found by name on the top screen, read its texts and image frames, and run code on the GL thread
 * followed by three frames, so each check sees the screen after its reaction. stop deletes every
 * file the boots created.
 */
package com.cyvanix.ftdgdx.screens;

import com.alvovia.coins.RewardService.RewardType;
import com.alvovia.common.AdModels.AdNetwork;
import com.alvovia.common.AdModels.AdPlacement;
import com.alvovia.common.ads.storage.v2.AdPart;
import com.alvovia.testutil.Actors;
import com.alvovia.testutil.GameBoot;
import com.alvovia.testutil.GdxTestApp;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.cyvanix.ftdgdx.MainGame;
import com.cyvanix.ftdgdx.Resources;
import com.cyvanix.ftdgdx.desktop.DesktopLauncher;
import com.cyvanix.ftdgdx.persistence.CommonSTO;
import org.junit.AfterClass;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;

/** Settings, ads-off and promo overlays, install rewards and the rate prompt, in the booted game. */
public class SettingsAdsOffTest {
    /**
     * Set by each boot; tests reach the platform, reward service, host and ad manager through it.
     */
    private static DesktopLauncher launcher;

    @AfterClass
    public static void stop() throws Exception {
        GameBoot.stop();
        // Removes the served files boot wrote, then the promo icon copy and the saved common
        // settings, so no file carries over into other test classes.
        for (String f : new String[] {"hello/com.cyvanix.ftdgdx", "config/com.cyvanix.ftdgdx", "resource/com.cyvanix.ftdgdx/b.png"}) {
            new File(GameBoot.root(), "MultyGameServer/rest/" + f).delete();
        }
        new File("promo/b.png").delete();
        new File("promo").delete();
        new File(Resources.commonStorage.getSto().getFileName()).delete();
    }

    /** Boots to the menu; with apps, once the ad data naming apps A (embedded icon) and B (served icon) has arrived. */
    private static MainGame boot(boolean apps) throws Exception {
        File rest = new File(GameBoot.root(), "MultyGameServer/rest");
        new File(rest, "resource/com.cyvanix.ftdgdx").mkdirs();
        new File(rest, "hello").mkdirs();
        new File(rest, "config").mkdirs();
        Files.copy(Paths.get("src/main/resources/data/promo/ic_promo1.png"), new File(rest, "resource/com.cyvanix.ftdgdx/b.png").toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // The hello file holds "1" with apps and "x" without; only with apps does boot wait below
        // for the ADS_OFF_APPS_LIST block.
        Files.writeString(new File(rest, "hello/com.cyvanix.ftdgdx").toPath(), apps ? "1" : "x");
        // Points the ad server list at this same rest path and gives the ADS_OFF_APPS_LIST block
        // probability 100, with a part for com.a (reward 50) and one for com.b (reward 80).
        Files.writeString(new File(rest, "config/com.cyvanix.ftdgdx").toPath(), "{\"version\":1,\"adVarServers\":[{\"host\":\"h\",\"port\":\"80\","
                + "\"path\":\"/MultyGameServer/rest/\",\"weight\":1}],\"blocks\":{\"ADS_OFF_APPS_LIST\":{\"probability\":100,\"parts\":["
                + part("com.a", 50, "A", "ic_promo1.png") + "," + part("com.b", 80, "B", "b.png") + "]}}}");
        // Deleting the cached promo icon makes B's icon be fetched again, which the request check
        // in the ads-off test depends on; deleting the settings file gives each boot default
        // settings.
        new File("promo/b.png").delete();
        new File(Resources.commonStorage.getSto().getFileName()).delete();
        launcher = GameBoot.boot("menu_screen");
        // Up to 600 frames; because apps is part of the loop condition, nothing is waited for
        // without apps.
        for (int i = 0; apps && i < 600 && launcher.adManager.getVarData().getAdBlock(AdPlacement.ADS_OFF_APPS_LIST) == null; i++) {
            GdxTestApp.frames(1);
        }
        return launcher.game;
    }

    private static String part(String id, int reward, String name, String icon) {
        return "{\"adType\":\"SELF_GAME\",\"subTypeId\":\"dialog\",\"weight\":1,\"packageId\":\"" + id + "\",\"reward\":" + reward
                + ",\"defaultName\":\"" + name + "\",\"defaultBody\":\"Get " + name + "\",\"icon\":{\"en\":\"" + icon + "\"},\"defaultLoc\":\"en\"}";
    }

    private static Group stage() {
        return GameBoot.game().getScreenManager().getTop().screen.getStage().getRoot();
    }

    private static <T> T gl(Callable<T> c) {
        T t = GdxTestApp.call(c);
        GdxTestApp.frames(3);
        return t;
    }

    private static void tap(String name) {
        // Fires a ChangeEvent on the named actor instead of simulating a touch, so the actor's
        // change listener runs directly; the three frames from gl let the reaction play out.
        gl(() -> stage().findActor(name).fire(new ChangeEvent()));
    }

    /** Presses the open dialog's button showing text (on the GL thread). */
    private static void pressNow(String text) {
        Actors.click((Dialog) GameBoot.game().getHost().getActivePopup(), text);
    }

    private static void press(String text) {
        // Goes through exits to get the GL-thread click and the three settle frames; the exit
        // count is ignored.
        exits(() -> pressNow(text));
    }

    /** The last actor under a that matches p, or null. */
    private static Actor find(Actor a, java.util.function.Predicate<Actor> p) {
        // During the depth-first walk, later matches overwrite earlier ones, so the last match in
        // child order wins; a non-Group gets an empty Array, so the loop skips it.
        Actor found = p.test(a) ? a : null;
        for (Actor c : a instanceof Group ? ((Group) a).getChildren() : new com.badlogic.gdx.utils.Array<Actor>()) {
            Actor f = find(c, p);
            found = f != null ? f : found;
        }
        return found;
    }

    /** Images showing a loaded texture. */
    private static int loadedIcons() {
        int[] n = {0};
        // The predicate counts each Image with a SpriteDrawable but returns false, since n[0]++ <
        // 0 never holds for a non-negative count, so find visits every actor and n ends at the
        // number of matches.
        GdxTestApp.run(() -> find(stage(), a -> a instanceof Image && ((Image) a).getDrawable() instanceof SpriteDrawable && n[0]++ < 0));
        return n[0];
    }

    /** The texts on the top screen and its dialogs. */
    private static List<String> texts() {
        return GdxTestApp.call(() -> Actors.texts(stage()));
    }

    private static String frame(String name) {
        // Reads the atlas region name of the named Image's drawable, which tells which frame is
        // shown, e.g. sound_off after the toggle.
        return gl(() -> ((TextureAtlas.AtlasRegion) ((TextureRegionDrawable) ((Image) stage().findActor(name)).getDrawable()).getRegion()).name);
    }

    /** Runs r on the GL thread; how often it called Gdx.app.exit(). */
    private static int exits(Runnable r) {
        int n = GameBoot.exits(r);
        GdxTestApp.frames(3);
        return n;
    }

    @Test
    public void settingsRelabelToggleSoundShowBlockedAdsAndResetToAFreshMenu() throws Exception {
        MainGame game = boot(false);
        CommonSTO sto = Resources.commonStorage.getSto();
        tap("settings_bttn");
        GameBoot.waitFor("id_settings_screen");
        assertTrue(texts().containsAll(List.of("Language", "Sound", "Ads", "Reset progress")));
        tap("lang_2");
        assertTrue(texts().containsAll(List.of("Язык", "Звук")));
        tap("lang_1");
        assertEquals("Language", texts().get(texts().indexOf("Sound") - 1));

        tap("sound_bttn");
        assertFalse(sto.isSoundOn());
        assertEquals("sound_off", frame("sound_status"));
        assertTrue(Gdx.files.local(sto.getFileName()).readString().contains("\"soundOn\":false"));

        assertEquals("ads_on", frame("status"));
        tap("ads_bttn");
        GameBoot.waitFor("id_adsoff_screen");
        // 951 power, less the 950 the prompt asks for, leaves 1, which the count check after the
        // second tap expects.
        gl(() -> game.getHost().changePower(951));
        tap("ads_off_per_power_bttn");
        assertTrue(texts().contains("Turn off ads for 950 power?"));
        press("Yes");
        assertTrue(texts().containsAll(List.of("1", "Off")));
        assertTrue(sto.isAdsOff() && Gdx.files.local(sto.getFileName()).readString().contains("\"isAdsOff\":true"));
        // After buying, the button is dimmed to 0.6, and a second tap must not spend power again.
        assertEquals(0.6f, gl(() -> stage().findActor("ads_off_per_power_bttn").getColor().a), 0.01f);
        tap("ads_off_per_power_bttn");
        assertEquals(1, game.getHost().getPowerCount());
        tap("back_bttn");
        GameBoot.waitFor("id_settings_screen");
        assertEquals("ads_blocked", frame("status"));

        tap("reset_bttn");
        assertTrue(texts().contains("All your progress will be lost. Reset?"));
        press("Yes");
        GameBoot.waitFor("id_menu_screen");
        // Reset clears power to 0 and returns to a fresh menu whose power label shows 0.
        assertEquals(0, game.getHost().getPowerCount());
        assertTrue(texts().contains("0"));
    }

    @Test
    public void adsOffListsAppsAndInstallsRewardPowerThenTurnAdsOff() throws Exception {
        MainGame game = boot(true);
        tap("ads_bttn");
        GameBoot.waitFor("id_adsoff_screen");
        // The number of installs needed comes from the game, so the text check and the loop below
        // follow it rather than a fixed count.
        int needed = game.getAdsOffInstallsNeeded();
        assertTrue(texts().containsAll(List.of("On", "0 / " + needed, "A", "Get A", "50", "B", "80")));
        for (int i = 0; i < 300 && loadedIcons() < 2; i++) {
            GdxTestApp.frames(1);
        }
        assertEquals(2, loadedIcons());
        // B's icon is requested from the local server's resource path by its id, and both icons
        // end up as loaded sprites.
        assertTrue(GameBoot.server.getRequests().contains("/MultyGameServer/rest/resource/com.cyvanix.ftdgdx?resId=b.png"));

        tap("ads_off_per_power_bttn");
        assertTrue(texts().contains("Not enough power"));
        press("OK");

        tap("promo_item");
        // Tapping an item in the ads-off list registers its package as a waiting ADS_OFF reward
        // and opens its store page.
        assertEquals(RewardType.ADS_OFF, launcher.rewards.getRewardData().getWaiting().get("com.a").getRewardTypeE(null));
        assertTrue(launcher.platform.opened.get(launcher.platform.opened.size() - 1).endsWith("id=com.a"));
        // Offers and installs needed - 1 more packages with ADS_OFF rewards; ads are still not
        // blocked afterwards, and the count reaches needed only after the 'i' key below, when
        // com.a's 50 shows and A leaves the list.
        for (int i = 1; i < needed; i++) {
            String id = "x" + i;
            gl(() -> launcher.rewards.offerReward(id, 0, id, "t", RewardType.ADS_OFF));
            gl(() -> {
                launcher.host.markInstalled(id);
                return null;
            });
        }
        assertFalse(game.isAdsBlocked());
        GameBoot.waitFor("id_adsoff_screen");
        gl(() -> game.getScreenManager().keyTyped('i'));
        List<String> texts = texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("Ads are turned off. Thank you!", "Off", needed + " / " + needed, "50")));
        assertFalse(texts.contains("A"));
        // With ads off, the host refuses the win-screen interstitial, yet the main menu notice
        // placement stays enabled.
        assertTrue(game.isAdsBlocked() && game.isAdDisabled(AdPlacement.GAME_WIN_SCREEN_INTERSTITIAL) && !launcher.host.accepts(AdPlacement.GAME_WIN_SCREEN_INTERSTITIAL));
        assertFalse(game.isAdDisabled(AdPlacement.MAIN_MENU_NOTICE));
    }

    @Test
    public void promoListOffersCoinsOpensTheStoreAndTheDebugKeyRewards() throws Exception {
        MainGame game = boot(true);
        tap("power_bttn");
        GameBoot.waitFor("id_promo_games_screen");
        assertTrue(texts().containsAll(List.of("Install an app and get power", "0", "A", "B")));
        tap("promo_item");
        assertEquals(RewardType.COINS, launcher.rewards.getRewardData().getWaiting().get("com.a").getRewardTypeE(null));
        assertTrue(launcher.platform.opened.get(launcher.platform.opened.size() - 1).endsWith("id=com.a"));
        GameBoot.waitFor("id_promo_games_screen");
        // The key event rewards com.a's waiting install with 50 power, its part's reward, and A
        // leaves the promo list while B stays.
        gl(() -> game.getScreenManager().keyDown(105));
        assertEquals(50, game.getHost().getPowerCount());
        assertTrue(texts().containsAll(List.of("You received 50 power!", "50", "B")));
        assertFalse(texts().contains("A"));
    }

    @Test
    public void exitAsksForARatingOnlyWhenDueAndKeepsTheAnswer() throws Exception {
        MainGame game = boot(false);
        CommonSTO sto = Resources.commonStorage.getSto();
        for (int i = 0; i < 4; i++) {
            sto.incGamesCompleted();
        }
        // After four completed games, focus exits at once without asking for a rating.
        assertEquals(1, exits(game::onFocus));
        sto.incGamesCompleted();
        // The fifth completed game makes the prompt due: focus shows Rate us instead of exiting,
        // and Cancel then exits and counts one showing.
        assertEquals(0, exits(game::onFocus));
        assertTrue(texts().contains("Rate us"));
        assertEquals(1, exits(() -> pressNow("Cancel")));
        assertEquals(1, sto.getLikeItRateItShownCount());
        assertEquals(1, exits(game::onFocus));

        for (int i = 0; i < 55; i++) {
            sto.incGamesCompleted();
        }
        // With 60 completed games and a shown count of 3, the prompt is due again; Rate opens the
        // store page, exits and saves a count of 4.
        sto.setLikeItRateItShownCount(3);
        assertEquals(0, exits(game::onFocus));
        assertEquals(1, exits(() -> pressNow("Rate")));
        assertEquals("https://play.google.com/store/apps/details?id=com.cyvanix.ftdgdx", launcher.platform.opened.get(launcher.platform.opened.size() - 1));
        assertTrue(Gdx.files.local(sto.getFileName()).readString().contains("\"likeItRateItShownCount\":4"));
        assertEquals(1, exits(game::onFocus));

        // With services whose ad provider returns a SELF_GAME dialog part for any request, focus
        // no longer exits at once.
        AdPart self = new AdPart(AdNetwork.SELF_GAME, "p", "dialog", 1, null);
        game.setServices(launcher.platform, null, null, null, install -> self, launcher.host, launcher.host, launcher.rewards, launcher.host);
        assertEquals(0, exits(game::onFocus));
    }
}
