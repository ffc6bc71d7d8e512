/*
 * Exercises GameConfig's pack counts, progress text, persistence and star filters on the built-in
 * packs. config() clears the "ftdmsa1" preferences on the GL thread, opens a config and resets its
 * progress. open() builds another config from whatever is stored, which is how a test checks what
 * survives a restart. find() marks items found on a round's LevelSD, and the restart test calls
 * saveLevelPackData itself before it reopens.
 */
package com.cyvanix.ftdgdx;

import com.alvovia.template.game.config.BaseConfig.StarFilter;
import com.alvovia.template.levelpack.storage.ILevel;
import com.alvovia.template.levelpack.storage.ILevelSD;
import com.alvovia.template.levelpack.storage.LevelPack;
import com.alvovia.template.levelpack.storage.Round;
import com.alvovia.testutil.GdxTestApp;
import com.badlogic.gdx.Gdx;
import com.cyvanix.ftdgdx.levelpack.storage.LevelSD;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * GameConfig's rules on the base it runs on (built-in packs, all it stored cleared first).
 */
public class GameConfigTest {

    private static GameConfig config() {
        GdxTestApp.run(() -> Gdx.app.getPreferences("ftdmsa1").clear());
        GameConfig config = open();
        config.resetProgress();
        return config;
    }

    /** A new config over what is stored now, as after a restart. */
    private static GameConfig open() {
        // Only makes sure the window, and so Gdx.app, exists; the config itself is built on the
        // test thread, not inside run.
        GdxTestApp.start(800, 480);
        GameConfig config = new GameConfig(null, null, null);
        config.initialize();
        // load() comes after initialize(), the same order for every config opened here.
        config.load();
        return config;
    }

    /**
     * For example, find(config, "pack1", 0, 0, 2) marks items 0 and 2 of round 0 of pack1.
     */
    private static void find(GameConfig config, String packId, int round, int... items) {
        for (int item : items) {
            ((LevelSD) config.getRounds(packId).get(round).getLevelSD()).setDifferenceFound(item);
        }
    }

    @Test
    public void packCountsHaveTheirFloorsAndStarThresholdsOneEntryPerPack() {
        GameConfig config = config();
        // Three packs are available out of six expected; pack4, past the available ones, reports
        // itself blocked.
        assertEquals(3, config.getAvailablePackCount());
        assertEquals(6, config.getExpectedPackCount());
        assertTrue(config.isPackBlocked("pack4"));
        assertEquals(1, config.getFreePackCount());
        assertEquals(Arrays.asList(0, 1, 3), config.defaultStarThresholds());
        // The thresholds list holds one entry per available pack: index 2 gives its value 3, and
        // index 3, past the end, gives 0.
        assertEquals(3, config.getStarThreshold(2));
        assertEquals(0, config.getStarThreshold(3));
    }

    @Test
    public void progressTextSumsTheSavedLevelsAndShowsAnUnplayedPackAsZeroOfHundred() {
        GameConfig config = config();
        // A pack with nothing found reads "0/100".
        assertEquals("0/100", config.getProgressText("pack1"));
        find(config, "pack1", 0, 0, 2);
        find(config, "pack1", 1, 1);
        // Items 0 and 2 of round 0 plus item 1 of round 1 make the 3; the calculator gives the
        // same half as 0.5.
        assertEquals("3/6", config.getProgressText("pack1"));
        assertEquals(0.5f, config.getProgressCalculator().computeProgress(
                config.getLevelPackData("pack1").getLevelsSavedData()), 0f);
    }

    @Test
    public void savedProgressAndPowerOutlastARestartUntilResetClearsThem() {
        GameConfig config = config();
        find(config, "pack2", 1, 1);
        config.saveLevelPackData("pack2");
        config.changePower(7);
        GameConfig restarted = open();
        List<Round<ILevel, ILevelSD>> rounds = restarted.getRounds("pack2");
        assertTrue(((LevelSD) rounds.get(1).getLevelSD()).isDifferenceFound(1));
        // Only round 1 carries the saved item: round 0 has item 1 not found and is not external.
        assertFalse(((LevelSD) rounds.get(0).getLevelSD()).isDifferenceFound(1) || rounds.get(0).isExternal());
        // The power change reached storage without a save call in the test, so the reopened config
        // sees 7.
        assertEquals(7, restarted.getPowerCount());
        config.resetProgress();
        assertEquals("0/100", config.getProgressText("pack2"));
        // The reset clears stored progress as well, since a fresh open also reads zero.
        assertEquals("0/100", open().getProgressText("pack2"));
    }

    @Test
    public void starFiltersKeepThePacksWithThoseStars() {
        GameConfig config = config();
        // pack1 has all three items found in both of its rounds; pack2 only in round 0; pack3 in
        // none.
        find(config, "pack1", 0, 0, 1, 2);
        find(config, "pack1", 1, 0, 1, 2);
        find(config, "pack2", 0, 0, 1, 2);
        List<LevelPack> packs = config.getLevelPacks();
        assertTrue(config.isPackFinished(packs.get(0)));
        // ALL returns the same list object, not a filtered copy.
        assertSame(packs, config.getLevelPackFilter().filterPacks(StarFilter.ALL, packs));
        // With pack1 at three stars, pack2 at one and pack3 at zero, each filter keeps only the
        // matching packs, in their original order.
        assertEquals("[pack2, pack3]", config.getLevelPackFilter().filterPacks(StarFilter.LESS_3_STARS, packs).toString());
        assertEquals("[pack1]", config.getLevelPackFilter().filterPacks(StarFilter.EQUALS_3_STARS, packs).toString());
        assertEquals("[pack2]", config.getLevelPackFilter().filterPacks(StarFilter.EQUALS_1_STARS, packs).toString());
        assertEquals("[pack3]", config.getLevelPackFilter().filterPacks(StarFilter.EQUALS_0_STARS, packs).toString());
        assertEquals(StarFilter.EQUALS_2_STARS, config.parseFilter("equals_2_stars"));
        // The lower-case name maps to its constant, while an unknown name falls back to ALL.
        assertEquals(StarFilter.ALL, config.parseFilter("most_stars"));
    }
}
