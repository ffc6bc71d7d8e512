package com.alvovia.template.game.screen;

import com.alvovia.game.BaseGame;
import com.alvovia.game.Dialogs;
import com.alvovia.template.GameContext;
import com.alvovia.template.game.GameHandler;
import com.alvovia.template.levelpack.storage.Round;
import com.alvovia.testutil.GdxTestApp;
import com.alvovia.testutil.TestConfig;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.cyvanix.ftdgdx.levelpack.storage.Level;
import com.cyvanix.ftdgdx.levelpack.storage.LevelSD;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BaseGameScreenTest {

    /** Records what the template asks of a game screen. */
    static class PlayScreen extends BaseGameScreen<Level, LevelSD, BaseGame> {
        final TestConfig config;
        final List<String> events = new ArrayList<String>();

        PlayScreen(TestConfig config) {
            super("test_game", null);
            this.config = config;
            config.setDialogs(new Dialogs(() -> stage, new BitmapFont()));
        }

        public GameState getGameState() { return config; }
        public GameHandler getGameHandler() { return config; }
        public GameContext getGameContext() { return config; }
        public float getMaxZoom() { return 1; }
        public boolean zoomBy(int amount) { return false; }

        protected void startRound(int idx, Round<Level, LevelSD> round, boolean save) {
            events.add("round " + idx + " found " + round.getLevelSD().getFoundDiff());
        }

        public void onLevelComplete() { events.add("level complete"); }
        public void onPackComplete() { events.add("pack complete"); }

        /** What GameScreen does when the player finds items. */
        void find(int... items) {
            for (int item : items) {
                getRound().getLevelSD().setDifferenceFound(item);
            }
            if (getRound().getLevelSD().isFinnished()) {
                getRound().setFinishedOrSkipped(true);
            }
            checkRoundFinished();
        }

        /** Texts of the open dialog, then a click on the button with the given text. */
        String answer(String button) {
            Dialog dialog = (Dialog) stage.getActors().peek();
            StringBuilder texts = new StringBuilder(((Label) dialog.getTitleTable().getChild(0)).getText() + "|"
                    + ((Label) dialog.getContentTable().getChild(0)).getText());
            for (Actor b : dialog.getButtonTable().getChildren()) {
                texts.append("|").append(((TextButton) b).getText());
                if (((TextButton) b).getText().toString().equals(button)) {
                    b.fire(new ChangeListener.ChangeEvent());
                }
            }
            return texts.toString();
        }
    }

    @Test
    public void roundsRestoreProgressSaveFindsAndCompleteTheLevelThenThePack() {
        TestConfig saved = TestConfig.fresh();
        ((LevelSD) saved.getRounds("pack2").get(0).getLevelSD()).setDifferenceFound(2);
        saved.saveLevelPackData("pack2");
        saved.selectPack("pack2");

        TestConfig config = TestConfig.open();
        PlayScreen screen = GdxTestApp.call(() -> new PlayScreen(config));
        screen.onShow();
        screen.find(0);
        assertEquals("[round 0 found 1]", screen.events.toString());
        assertEquals(2, TestConfig.open().getLevelPackData("pack2").getLevelsSavedData().size());
        screen.find(1);
        screen.startNextRound();
        screen.find(0, 1, 2);
        assertEquals("[round 0 found 1, level complete, round 1 found 0, pack complete]", screen.events.toString());
        assertTrue(TestConfig.open().isPackFinished(config.getPack("pack2")));

        PlayScreen again = GdxTestApp.call(() -> new PlayScreen(TestConfig.open()));
        again.onShow();
        again.startNextRound();
        assertEquals("[round 0 found 0, round 1 found 0]", again.events.toString());
    }

    @Test
    public void powerIsSpentOnlyAfterTheQuestionAndOnlyWhenThereIsEnough() {
        TestConfig config = TestConfig.fresh();
        PlayScreen screen = GdxTestApp.call(() -> new PlayScreen(config));
        int[] ran = new int[2];
        GdxTestApp.run(() -> {
            screen.onShow();
            screen.askUsePower(30, "show_area", "Show Area", () -> ran[0]++);
            assertEquals("not_enough_coins|you_do_not_have_enough_coins_for_tips|ok", screen.answer("ok"));
            screen.askUsePower(10, "show_area", "Show Area", () -> ran[0]++);
            assertEquals("show_area: 10|do_you_really_want_to_get_a_clue|yes|no", screen.answer("no"));
            assertEquals(20, config.getPowerCount());
            screen.askUsePower(10, "show_area", "Show Area", () -> ran[0]++);
            screen.answer("yes");
            assertEquals(10, config.getPowerCount());
            assertEquals(1, ran[0]);

            screen.askSkipLevel(30, "postpone_level", "Skip Level", () -> ran[1]++);
            assertEquals("not_enough_coins|you_do_not_have_enough_coins_for_skip_level|ok", screen.answer("ok"));
            config.changePower(20);
            screen.askSkipLevel(30, "postpone_level", "Skip Level", () -> ran[1]++);
            assertEquals("postpone_level: 30|do_you_really_want_to_postpone_level|yes|no", screen.answer("yes"));
            assertEquals(0, config.getPowerCount());
            assertEquals(1, ran[1]);
            assertEquals("[round 0 found 0, round 1 found 0]", screen.events.toString());
        });
    }
}
