package com.alvovia.template.game.config;

import com.alvovia.template.levelpack.storage.ILevel;
import com.alvovia.template.levelpack.storage.ILevelSD;
import com.alvovia.template.levelpack.storage.Round;
import com.alvovia.testutil.TestConfig;
import com.cyvanix.ftdgdx.levelpack.storage.LevelSD;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BaseConfigTest {

    @Test
    public void powerStartsAtTheStartCoinsAndNeverGoesBelowZero() {
        BaseConfig config = TestConfig.fresh();
        assertEquals(20, config.getPowerCount());
        assertTrue(config.changePower(7));
        assertFalse(config.canChangePower(-28));
        assertFalse(config.changePower(-28));
        assertEquals(27, TestConfig.open().getPowerCount());
        assertTrue(config.changePower(-27));
        assertEquals(0, config.getPowerCount());
    }

    @Test
    public void starsFollowThePacksProgressAndUnlockPacksByTheirThresholds() {
        BaseConfig config = TestConfig.fresh();
        assertEquals(3, config.getLevelPacks().size());
        assertEquals(1, config.getFreePackCount());
        assertTrue(config.isPackUnlocked("pack1"));
        assertFalse(config.isPackUnlocked("pack2"));
        assertTrue(config.isPackBlocked("pack4"));

        List<Round<ILevel, ILevelSD>> rounds = config.getRounds("pack1");
        assertEquals(2, rounds.size());
        find(rounds.get(0), 0, 1);
        assertEquals(1, config.getStarsFor(config.getPack("pack1")));
        assertTrue(config.isPackUnlocked("pack2"));
        assertFalse(config.isPackUnlocked("pack3"));

        find(rounds.get(0), 2);
        find(rounds.get(1), 0, 1, 2);
        config.saveLevelPackData("pack1");
        config = TestConfig.open();
        assertEquals(3, config.getStarsCount());
        assertTrue(config.isPackFinished(config.getPack("pack1")));
        assertTrue(config.isPackUnlocked("pack3"));
        assertEquals("6/6", config.getProgressText("pack1"));
    }

    @Test
    public void roundsKeepTheirSavedProgress() {
        BaseConfig config = TestConfig.fresh();
        find(config.getRounds("pack2").get(1), 1);
        config.saveLevelPackData("pack2");

        List<Round<ILevel, ILevelSD>> rounds = TestConfig.open().getRounds("pack2");
        assertTrue(((LevelSD) rounds.get(1).getLevelSD()).isDifferenceFound(1));
        assertFalse(((LevelSD) rounds.get(0).getLevelSD()).isDifferenceFound(1));
        assertNull(rounds.get(0).getLevelPackDir());
    }

    @Test
    public void resetProgressClearsSavedLevelsAndPower() {
        BaseConfig config = TestConfig.fresh();
        find(config.getRounds("pack1").get(0), 0);
        config.saveLevelPackData("pack1");
        config.changePower(5);
        config.resetProgress();
        assertEquals(20, config.getPowerCount());
        assertTrue(config.getLevelPackData("pack1").getLevelsSavedData().isEmpty());
        assertTrue(TestConfig.open().getLevelPackData("pack1").getLevelsSavedData().isEmpty());
    }

    private static void find(Round<ILevel, ILevelSD> round, int... items) {
        for (int item : items) {
            ((LevelSD) round.getLevelSD()).setDifferenceFound(item);
        }
    }
}
