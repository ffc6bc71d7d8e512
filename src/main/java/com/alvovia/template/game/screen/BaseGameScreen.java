/*
 * An abstract screen that runs a level pack's rounds and leaves drawing and input to subclasses.
 * onShow loads the selected pack once and calls beginRound, which hands the round to the subclass
 * through startRound. The subclass calls checkRoundFinished after play, which saves progress and
 * reports a level or pack completion, and startNextRound to move on. Hints and skips go through
 * ask, which checks and spends power before running the caller's action.
 */
package com.alvovia.template.game.screen;

import com.alvovia.game.Analytics;
import com.alvovia.game.BaseGame;
import com.alvovia.screen.StageScreen;
import com.alvovia.template.GameContext;
import com.alvovia.template.game.GameHandler;
import com.alvovia.template.game.config.BaseConfig;
import com.alvovia.template.levelpack.storage.ILevel;
import com.alvovia.template.levelpack.storage.ILevelSD;
import com.alvovia.template.levelpack.storage.Round;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

import java.util.List;

/**
 * A screen that plays the rounds of the selected level pack in order, from the first one not
 * finished (or from the first when all are). Progress is saved at each check of the round; power is spent through the config
 * after the player agrees.
 */
public abstract class BaseGameScreen<L extends ILevel, LSD extends ILevelSD, G extends BaseGame> extends StageScreen<G> {
    /**
     * Set in onShow; round stays null until a pack with at least one round is shown, so the public
     * methods check it first.
     */
    private String packId;
    private List<Round<L, LSD>> rounds;
    private Round<L, LSD> round;

    public BaseGameScreen(String id, G game) {
        super(id, game, true, true, false);
    }

    public abstract GameState getGameState();

    public abstract GameHandler getGameHandler();

    public abstract GameContext getGameContext();

    public abstract float getMaxZoom();

    public abstract boolean zoomBy(int amount);

    /**
     * Shows the round; getRound() already returns it.
     */
    protected abstract void startRound(int idx, Round<L, LSD> round, boolean save);

    /** The round is over and another one follows. */
    public abstract void onLevelComplete();

    /** The pack's last round is over. */
    public abstract void onPackComplete();

    private BaseConfig getConfig() {
        // getGameState must return an object that is also a BaseConfig, or this cast throws.
        return (BaseConfig) getGameState();
    }

    public Round<L, LSD> getRound() {
        return round;
    }

    /**
     * The back key comes to the screen instead of closing the app.
     */
    protected void initInput() {
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
    }

    /**
     * Loads the selected pack and starts its first round not finished (or the first), once.
     */
    @Override
    public void onShow() {
        super.onShow();
        // The null check keeps a screen that is shown again from reloading the pack and restarting
        // play.
        if (rounds == null) {
            packId = getConfig().getLevelPackId();
            rounds = (List) getConfig().getRounds(packId);
            int idx = 0;
            // For finished flags [true, true, false, true], idx stops at 2; for [true, true], idx
            // reaches 2, which equals the size, so play restarts at 0.
            while (idx < rounds.size() && rounds.get(idx).isFinished()) {
                idx++;
            }
            // An empty pack starts nothing and leaves round null.
            if (!rounds.isEmpty()) {
                beginRound(idx < rounds.size() ? idx : 0);
            }
        }
    }

    /**
     * A level already finished is played again from scratch.
     */
    private void beginRound(int idx) {
        round = rounds.get(idx);
        if (round.isFinished()) {
            round.getLevelSD().replay();
        }
        // Marked active before startRound so the subclass already sees an active game.
        getConfig().setGameActive(true);
        startRound(idx, round, true);
    }

    public void startNextRound() {
        // Advances by the round's own index, so that index must match its position in rounds; on
        // the last round nothing happens.
        if (round != null && round.getIdx() + 1 < rounds.size()) {
            beginRound(round.getIdx() + 1);
        }
    }

    /**
     * Saves the progress; a round that is over completes the level, or the pack after its last
     * round.
     */
    public void checkRoundFinished() {
        if (round == null) {
            return;
        }
        // Saved before the finished check, so partial progress is kept as well.
        getConfig().saveLevelPackData(packId);
        if (round.isFinishedOrSkipped()) {
            // With 5 rounds, index 3 gives 4 < 5 (level complete), and index 4 gives 5 (pack
            // complete).
            if (round.getIdx() + 1 < rounds.size()) {
                onLevelComplete();
            } else {
                onPackComplete();
            }
        }
    }

    public void openMainMenu() {
        if (round != null) {
            getConfig().saveLevelPackData(packId);
        }
    }

    /**
     * Asks to spend cost power on a hint; on yes spends it and runs onOk.
     */
    public void askUsePower(int cost, String text, String event, Runnable onOk) {
        ask(cost, text, "do_you_really_want_to_get_a_clue", "you_do_not_have_enough_coins_for_tips", event, onOk);
    }

    /**
     * Asks to spend price power on skipping the round; on yes spends it, runs onOk and goes on to
     * the next round (or completes the pack).
     */
    public void askSkipLevel(int price, String text, String event, final Runnable onOk) {
        ask(price, text, "do_you_really_want_to_postpone_level", "you_do_not_have_enough_coins_for_skip_level", event,
                new Runnable() {
                    @Override
                    public void run() {
                        onOk.run();
                        // Applies to the round shown when the player confirms; a middle round is
                        // saved and skipped, while the last one goes through checkRoundFinished,
                        // which saves and reports completion.
                        round.setFinishedOrSkipped(true);
                        if (round.getIdx() + 1 < rounds.size()) {
                            getConfig().saveLevelPackData(packId);
                            startNextRound();
                        } else {
                            checkRoundFinished();
                        }
                    }
                });
    }

    /**
     * Without enough power says so and does nothing; else asks, and on yes spends the power.
     */
    private void ask(final int cost, String text, String question, String noPower, final String event,
                     final Runnable onOk) {
        final BaseConfig config = getConfig();
        // Checked before asking, so a player who cannot pay never sees the confirm dialog.
        if (!config.canChangePower(-cost)) {
            config.getDialogs().showMessage(config.getString("not_enough_coins"), config.getString(noPower), null,
                    config.getString("ok"));
            return;
        }
        config.getDialogs().showConfirm(text + ": " + cost, config.getString(question), new Runnable() {
            @Override
            public void run() {
                // onOk runs only if the spend succeeds at confirm time; if changePower returns
                // false, nothing happens.
                if (config.changePower(-cost)) {
                    Analytics analytics = config.getAnalytics();
                    if (analytics != null) {
                        // The label uses a 1-based round number: pack "p1" at index 0 gives
                        // "p1-1".
                        analytics.sendEvent("Game", event, packId + "-" + (round.getIdx() + 1));
                    }
                    onOk.run();
                }
            }
        }, null, config.getString("yes"), config.getString("no"));
    }
}
