package com.alvovia.template.ui.levels;

import com.alvovia.game.BaseGame;
import com.alvovia.layout.LayoutConfig;
import com.alvovia.template.ProgressProvider;
import com.alvovia.template.levelpack.LevelDownloadInfo;
import com.alvovia.testutil.GdxTestApp;
import com.alvovia.testutil.TestConfig;
import com.alvovia.widget.Widget;
import com.alvovia.widget.WidgetFactory;
import com.cyvanix.ftdgdx.GameConstants.ScreenResolution;
import com.cyvanix.ftdgdx.Resources;
import com.cyvanix.ftdgdx.ScreenMetrics;
import com.cyvanix.ftdgdx.levelpack.storage.Level;
import com.cyvanix.ftdgdx.levelpack.storage.LevelSD;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LevelListScreenTest {

    /** Records what the template asks of a level list. */
    static class ListScreen extends LevelListScreen<Level, LevelSD, BaseGame> {
        final TestConfig config;
        final List<String> events = new ArrayList<String>();

        ListScreen(TestConfig config) {
            super("test_levels", null);
            this.config = config;
        }

        public LevelsModel getLevelsModel() { return config; }
        public ProgressProvider getProgressProvider() { return config; }
        public void buildList() { }
        public void startGame() { events.add("start " + config.getLevelPackId()); }
        public void resumeGame() { events.add("resume " + config.getLevelPackId()); }
        public void onLevelLocked() { events.add("locked"); }
        public void onLevelDownloaded(LevelDownloadInfo downloadInfo) { }
        public void onDownloadStopped(LevelDownloadInfo downloadInfo) { }
        public void onDownloadsStarted(List<LevelDownloadInfo> downloadInfo) { }
    }

    private static String text(Widget item, String label) {
        return ((com.badlogic.gdx.scenes.scene2d.ui.Label) item.getLabel(label).getActor()).getText().toString();
    }

    @Test
    public void itemsShowTheirPacksAndALockedPackDeniesSelection() {
        TestConfig config = TestConfig.fresh();
        GdxTestApp.run(() -> {
            ScreenMetrics.setup(ScreenResolution.WVGA_800x480, 800, 480, false, 1);
            Resources.init(ScreenResolution.WVGA_800x480, null);
            Resources res = Resources.getInstance();
            while (!res.updateScreenAssets()) {
                Thread.yield();
            }
            LayoutConfig.apply(res, ScreenResolution.WVGA_800x480);
            ListScreen screen = new ListScreen(config);
            Widget item = WidgetFactory.create("level_item", 0);
            screen.starsCountLabel = item.getLabel("progress_txt");

            assertEquals(6, screen.getAdapter().getCount());
            assertEquals("pack2", screen.getAdapter().bindItem(1, item, null));
            assertEquals("2 0/0", text(item, "number_txt") + " " + text(item, "progress_txt"));
            assertTrue(item.getWidget("lock").getActor().isVisible());
            screen.selectLevel(1);
            screen.selectLevel(0);
            ((LevelSD) config.getRounds("pack1").get(0).getLevelSD()).setDifferenceFound(0);
            ((LevelSD) config.getRounds("pack1").get(1).getLevelSD()).setDifferenceFound(0);
            screen.selectLevel(0);
            screen.selectLevel(1);
            assertEquals("[locked, start pack1, resume pack1, start pack2]", screen.events.toString());

            screen.getAdapter().bindItem(1, item, null);
            assertFalse(item.getWidget("lock").getActor().isVisible());
            screen.updateStarsCount();
            assertEquals("1", text(item, "progress_txt"));
            res.dispose();
        });
    }
}
