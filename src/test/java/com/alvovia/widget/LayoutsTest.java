/*
 * Loads every layout the screens use at both resolutions and checks that the widgets the screens
 * look up exist and have the right type. The other tests check state frames and clickability on
 * real widgets. init() sets up ScreenMetrics, clears Dimens, loads the screen assets by polling
 * updateScreenAssets, then applies LayoutConfig. Each test disposes Resources when it is done, so
 * the next init starts over. All of this runs inside GdxTestApp.run, because loading textures and
 * building actors need the GL thread.
 */
package com.alvovia.widget;

import com.alvovia.layout.LayoutConfig;
import com.alvovia.testutil.GdxTestApp;
import com.alvovia.util.Dimens;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.cyvanix.ftdgdx.GameConstants.ScreenResolution;
import com.cyvanix.ftdgdx.Resources;
import com.cyvanix.ftdgdx.ScreenMetrics;
import org.junit.Test;

import static org.junit.Assert.*;

/** The layouts through Resources and WidgetFactory as the screens load them, at both resolutions. */
public class LayoutsTest {

    /** Layout, then the paths the screens look up ("a/b": b inside a; "*": a Label). */
    static final String[][] LOOKUPS = {
        {"menu_screen", "mm_message_txt* power_container power_container/mm_power_txt* back_bttn power lense lense/play_bttn play_bttn"
            + " play_bttn/info_txt* info_bttn share_bttn rate_bttn settings_bttn ads_bttn power_bttn download_bttn download_bttn/circle"
            + " download_bttn/mm_count_txt* new_bttn bottom_hud_bg languages/mm_language languages/mm_language/loc_current_language"
            + " languages/langs langs/lang_1 langs/lang_6 lang_3/lang_pointer"},
        {"levels_screen", "stars_desc_txt* star stars_count_txt* back_bttn cloud_top grass earned_stars"},
        {"level_item", ""},
        {"game_screen", "top bottom game_hud_bg back_bttn help_bttn zoom_in_bttn zoom_out_bttn hint_bttn hint_bttn/count_txt* sound_bttn"
            + " sound_bttn/status skip_bttn power_container power_container/mm_power_txt* progress progress/progress_txt* author_name"
            + " copyright_txt* level_progress_txt*"},
        {"power_w_number", "mm_power_txt*"},
        {"mark_small", ""}, {"mark_middle", ""}, {"mark_big", ""},
        {"end_level_screen", "grass back_bttn power_container power_container/mm_power_txt* complete_label complete_txt* complete_desc_txt*"
            + " share_bttn rate_bttn settings_bttn ads_bttn power_bttn play_bttn play_bttn/info_txt*"},
        {"end_pack_screen", "grass back_bttn power_container power_container/mm_power_txt* complete_label stars complete_txt*"
            + " complete_desc_txt* share_bttn rate_bttn settings_bttn ads_bttn power_bttn play_bttn play_bttn/info_txt*"},
        {"help_overlay", "close_bttn about_progress_txt* about_power_txt* about_todo_txt* about_zoom_txt* about_hint_txt* about_skip_txt*"},
        {"settings_screen", "back_bttn cloud_top settings_label grass langs/lang_1 langs/lang_6 lang_2/lang_pointer sound_bttn"
            + " sound_bttn/sound_status ads_bttn ads_bttn/status reset_bttn language_label_txt* sound_label_txt* ads_off_label_txt* reset_label_txt*"},
        {"adsoff_screen", "ads_off_per_power_bttn ads_off_per_power_bttn/power_count_txt* power_container/mm_power_txt* ads_status_txt*"
            + " installed_count_txt* ads_desc_txt* installed_desc_txt* back_bttn"},
        {"promolist_screen", "power_desc_txt* power_count_txt* back_bttn"},
        {"promo_item", "promo_item_name_txt* promo_item_desc_txt* count_txt* icon"},
    };

    /**
     * For example, "help_overlay" and "settings_screen" count as screens, while "level_item" and
     * "mark_small" are built as items.
     */
    static boolean isScreen(String name) {
        return name.endsWith("_screen") || name.equals("help_overlay");
    }

    static void init(ScreenResolution resolution) {
        // The window size is 800x480 for both resolutions; only the resolution changes which
        // assets and layouts load.
        ScreenMetrics.setup(resolution, 800, 480, false, 1);
        // Cleared, so static sizes left by an earlier init in the same JVM don't carry over into
        // this one.
        Dimens.width = 0;
        Dimens.height = 0;
        Resources.init(resolution, null);
        // Polled on the GL thread itself, so screen assets finish loading inside this loop;
        // Thread.yield only gives up the CPU between polls.
        while (!Resources.getInstance().updateScreenAssets()) {
            Thread.yield();
        }
        // Applied only after all the assets have loaded, at the same resolution.
        LayoutConfig.apply(Resources.getInstance(), resolution);
    }

    @Test
    public void everyLayoutHoldsTheWidgetsTheScreensLookUp() {
        // Parsed once on the GL thread and used for both resolutions.
        JsonValue strings = GdxTestApp.call(() -> new JsonReader().parse(Gdx.files.internal("data/xml/locale/strings-default.json")));
        for (ScreenResolution resolution : new ScreenResolution[]{ScreenResolution.WVGA_800x480, ScreenResolution.FHD_1920x1080}) {
            GdxTestApp.run(() -> {
                init(resolution);
                for (String[] lookup : LOOKUPS) {
                    // Screens go through load and items through create, as isScreen decides. A
                    // layout that comes out with zero width or height fails here under its own
                    // name.
                    Widget root = isScreen(lookup[0]) ? WidgetFactory.load(lookup[0], 40, 20) : WidgetFactory.create(lookup[0], 0);
                    assertTrue(lookup[0], root.getWidth() > 0 && root.getHeight() > 0);
                    // Splitting "" gives one empty string, so layouts with nothing to look up hit
                    // the isEmpty skip.
                    for (String path : lookup[1].split(" ")) {
                        if (path.isEmpty()) {
                            continue;
                        }
                        Widget w = root;
                        // For "power_container/mm_power_txt*" the star is dropped and each part is
                        // looked up inside the widget found before it; the assertion names the
                        // full path.
                        for (String part : path.replace("*", "").split("/")) {
                            w = w.getWidget(part);
                            assertNotNull(lookup[0] + ": " + path, w);
                        }
                        // The check runs both ways: a starred path must end on a Label, and an
                        // unstarred path that ends on a Label fails too.
                        assertEquals(lookup[0] + ": " + path, path.endsWith("*"), w instanceof Label);
                    }
                    checkKeys(root, strings);
                }
                // Disposed once per resolution, before the next init loads the other set.
                Resources.getInstance().dispose();
            });
        }
    }

    /** Every label that carries a string key must find it in the default strings. */
    static void checkKeys(Widget w, JsonValue strings) {
        // Labels without a key are skipped; the recursion visits every child, so labels nested
        // inside buttons are checked too.
        if (w instanceof Label && ((Label) w).getKey() != null) {
            assertTrue(((Label) w).getKey(), strings.has(((Label) w).getKey()));
        }
        for (int i = 0; i < w.getChildCount(); i++) {
            checkKeys(w.getChild(i), strings);
        }
    }

    @Test
    public void setStateSwitchesTheFrameShown() {
        GdxTestApp.run(() -> {
            init(ScreenResolution.WVGA_800x480);
            Widget status = WidgetFactory.load("game_screen", 0, 0).getWidget("sound_bttn").getWidget("status");
            Image image = (Image) status.getActor();
            // State 1 is set first and its drawable remembered; a different drawable after state 0
            // shows that the state changed the frame.
            status.setState(1);
            Object off = image.getDrawable();
            status.setState(0);
            assertNotSame(off, image.getDrawable());
            Widget play = WidgetFactory.load("end_pack_screen", 0, 0).getWidget("play_bttn");
            // The button's actor is a Group whose first child is the Image showing the frame;
            // state 3 must replace that Image's drawable.
            Object normal = ((Image) ((com.badlogic.gdx.scenes.scene2d.Group) play.getActor()).getChild(0)).getDrawable();
            play.setState(3);
            assertNotSame(normal, ((Image) ((com.badlogic.gdx.scenes.scene2d.Group) play.getActor()).getChild(0)).getDrawable());
            Resources.getInstance().dispose();
        });
    }

    @Test
    public void aClickableWidgetFiresOnTapAndAClearedOneDoesNot() {
        int[] fired = new int[1];
        GdxTestApp.run(() -> {
            init(ScreenResolution.WVGA_800x480);
            Widget root = WidgetFactory.load("menu_screen", 0, 0);
            // The viewport has the layout's size and is updated to the real window with centring,
            // so the coordinate mapping in tap lands inside the widget.
            Stage stage = new Stage(new StretchViewport(root.getWidth(), root.getHeight()));
            stage.getViewport().update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
            stage.addActor(root.getActor());
            Widget play = root.getWidget("play_bttn");
            ChangeListener counter = new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    fired[0]++;
                }
            };
            play.makeClickable();
            play.addListener(counter);
            tap(stage, play);
            assertEquals(1, fired[0]);
            // The counter stays attached, but once clickability is cleared a tap no longer fires
            // it, so the count stays at 1.
            play.clearClickable();
            tap(stage, play);
            assertEquals(1, fired[0]);
            // the menu clears every listener of a button, then makes it clickable again
            play.getActor().getListeners().clear();
            // Clearing every listener also removed the counter, so it is added again; the count
            // reaches 2 only if makeClickable still works after the wipe.
            play.makeClickable();
            play.addListener(counter);
            tap(stage, play);
            assertEquals(2, fired[0]);
            stage.dispose();
            Resources.getInstance().dispose();
        });
    }

    static void tap(Stage stage, Widget w) {
        // The widget's centre goes from local to stage coordinates, then to screen coordinates
        // with y flipped, which is the form Stage.touchDown expects.
        Vector2 p = w.getActor().localToStageCoordinates(new Vector2(w.getWidth() / 2f, w.getHeight() / 2f));
        stage.stageToScreenCoordinates(p);
        stage.touchDown((int) p.x, (int) p.y, 0, 0);
        // A touch down and a touch up at the same point make one click.
        stage.touchUp((int) p.x, (int) p.y, 0, 0);
    }
}
