/*
 * Shows the end-of-pack screen: stars and a completion message for the finished pack, share, rate,
 * settings, ads and power buttons, and a play button that leads either to the next pack or to the
 * levels list. The play button's target is chosen once, when setupButtons runs in the constructor,
 * from the host's pack list, free pack count and lock, block, disable and finish checks. On show,
 * the grass, side buttons, label and stars are animated from the hidden positions set at
 * construction. An InterstitialCaller is ticked on every act and disposed with the screen, so the
 * game's onShow is called either after its countdown or at dispose.
 */
package com.cyvanix.ftdgdx.screens;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.cyvanix.ftdgdx.GameConstants.GameEvent;
import com.cyvanix.ftdgdx.MainGame;
import com.cyvanix.ftdgdx.Resources;
import com.cyvanix.ftdgdx.ads.InterstitialCaller;
import com.cyvanix.ftdgdx.levelpack.storage.Level;
import com.cyvanix.ftdgdx.levelpack.storage.LevelSD;
import com.alvovia.widget.Label;
import com.alvovia.widget.Widget;
import com.alvovia.widget.WidgetFactory;
import com.alvovia.log.Logger;
import com.alvovia.screen.ScreenManager;
import com.alvovia.screen.StageScreen;
import com.alvovia.template.StarsHelper;
import com.alvovia.template.levelpack.storage.LevelPack;
import com.alvovia.template.levelpack.storage.Round;

import java.util.List;

public class EndPackScreen extends StageScreen<MainGame> {

    /**
     * The screen that was played; it is closed before the play button shows the next screen.
     */
    private final GameScreen gameScreen;
    private Label powerText;
    private Round<Level, LevelSD> round;
    private String packId;
    private InterstitialCaller interstitial;
    private MenuScreen.BottomHudSlider grassAnim;
    private MenuScreen.SideSlider backPowerAnim;
    private MenuScreen.PanelSlider completeLabelAnim;
    private MenuScreen.PanelSlider starsAnim;
    private Widget root;
    private ShapeRenderer renderer;

    public EndPackScreen(MainGame game, GameScreen gameScreen, Round<Level, LevelSD> round, String packId) {
        super("id_end_pack_screen", game, true, true, false);

        this.gameScreen = gameScreen;
        this.round = round;
        this.packId = packId;

        // With min 0.5 and rand 1 the countdown is between 30 and 89 ticks.
        interstitial = new InterstitialCaller(game, 0.5f, 1.f);

        root = WidgetFactory.load("end_pack_screen", getHorizontalInset(), getVerticalInset());
        // Must run before refreshPowerText, since powerText is assigned inside setupButtons.
        setupButtons();

        // Refresh and render
        game.refresh();
        // game.refresh() runs before the screen reads power and stars.
        refreshPowerText();
        refreshPackComplete();
        renderer = new ShapeRenderer();
        stage.addActor(root.getActor());
        game.getLocale().translate(root);

        grassAnim = new MenuScreen.BottomHudSlider(root.getWidget("grass"));
        backPowerAnim = new MenuScreen.SideSlider(root.getWidget("back_bttn"), root.getWidget("power_container"),
                getHorizontalInset());
        completeLabelAnim = new MenuScreen.PanelSlider(root.getWidget("complete_label"), getVerticalInset());
        starsAnim = new MenuScreen.PanelSlider(root.getWidget("stars"), getVerticalInset());

        // Start hidden; onShow animates them into view.
        grassAnim.hide();
        backPowerAnim.hideOffscreen();
        completeLabelAnim.hideBelow();
        starsAnim.hideBelow();
    }

    @Override
    public void onMovedToTop() {
        super.onMovedToTop();
        game.refresh();
        refreshPowerText();
        refreshPackComplete();
        // stopAll is repeated here, in onResume and in the grass slide's action.
        game.stopAll();
        game.getLocale().translate(root);
    }

    @Override
    public void onShow() {
        super.onShow();
        // Each act returns true, so each action finishes on its first call; the grass action calls
        // stopAll, and the label action starts the stars slide when the slider runs it.
        grassAnim.slideIn(new Action() {
            @Override
            public boolean act(float delta) {
                game.stopAll();
                return true;
            }
        }, Interpolation.swingOut, 1.5f);
        // One animation moves the back button and power container together.
        backPowerAnim.slideOut(Interpolation.swingOut, 1.5f);
        completeLabelAnim.slideOut(new Action() {
            @Override
            public boolean act(float delta) {
                starsAnim.slideOut();
                return true;
            }
        }, Interpolation.swingOut, 1.5f);
    }

    @Override
    public void onResume(boolean isTop) {
        super.onResume(isTop);
        if (isTop) {
            game.refresh();
            refreshPowerText();
            game.stopAll();
        }
    }

    @Override
    public void onDispose() {
        super.onDispose();
        renderer.dispose();
        // If the countdown has not fired yet, disposing the caller calls onShow now, unless ads
        // are blocked.
        interstitial.dispose();
    }

    @Override
    public void render() {
        GameScreen.drawBackground(renderer, stage, getHorizontalInset());

        super.render();
    }

    private void refreshPowerText() {
        powerText.setText("" + getGame().getHost().getPowerCount());
    }

    public String localize(String text) {
        // Looks the key up in the game's locale; used for the labels and the share text.
        return getGame().getLocale().get(text);
    }

    private void refreshPackComplete() {
        int stars = getGame().getHost().getStarsFor(getGame().getHost().getPack(packId));
        int[] totals = getGame().getHost().getProgressCalculator().computeTotals(getGame().getHost().getLevelPackData(packId).getLevelsSavedData());

        StarsHelper.setStars(root.getWidget("stars"), stars);

        Label completeTxt = root.getLabel("complete_txt");
        Label completeDescTxt = root.getLabel("complete_desc_txt");
        completeTxt.setText(localize("level_pack_complete_label"));

        // Three stars select the all-stars text; any other count shows a formatted message with
        // the first two values of computeTotals.
        if (stars == 3) {
            completeDescTxt.setText(localize("pack_complete_desc_all_stars"));
        } else {
            completeDescTxt.setText(getGame().getHost().format("pack_complete_desc_not_all_stars", totals[0], totals[1]));
        }
    }

//---------------------------------------------------------------------------------------------
// Action buttons setup
//---------------------------------------------------------------------------------------------

    public void setupButtons() {
        // Wires every button on the root widget and picks the play button's target once; the
        // choice is not reevaluated on later refreshes.
        Widget backButton = root.getWidget("back_bttn");
        backButton.makeClickable();
        backButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                onBack();
            }
        });

        powerText = root.getWidget("power_container").getLabel("mm_power_txt");

        Widget shareBttn = root.getWidget("share_bttn");
        shareBttn.makeClickable();
        shareBttn.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                Resources.playSound(GameEvent.CLICK_BUTTON);
                // The shared text is the localized "share_play_game" string, a newline and the
                // store link.
                getGame().getPrefs().share(localize("tell"), localize("share_play_game") +
                        "\n" + getGame().getPrefs().getStoreLink());
            }
        });

        Widget rateBttn = root.getWidget("rate_bttn");
        rateBttn.makeClickable();
        rateBttn.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                Resources.playSound(GameEvent.CLICK_BUTTON);
                getGame().showRateDialog(false);
            }
        });

        Widget settingsBttn = root.getWidget("settings_bttn");
        settingsBttn.makeClickable();
        settingsBttn.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                Resources.playSound(GameEvent.CLICK_BUTTON);
                game.getScreenManager().pushScreen(
                        new SettingsScreen(game), ScreenManager.ScreenLayer.OVERLAY, true);
            }
        });

        Widget adsBttn = root.getWidget("ads_bttn");
        adsBttn.makeClickable();
        adsBttn.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                Resources.playSound(GameEvent.CLICK_BUTTON);
                game.getScreenManager().pushScreen(
                        new AdsOffScreen(game), ScreenManager.ScreenLayer.OVERLAY, true);
            }
        });

        Widget powerBttn = root.getWidget("power_bttn");
        powerBttn.makeClickable();
        powerBttn.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                Resources.playSound(GameEvent.CLICK_BUTTON);
                getGame().getHost().showPromo();
            }
        });

        Widget playBttn = root.getWidget("play_bttn");

        int nextPackIdx = -1;

        LevelPack nextPack = null;
        boolean gotoList = false;
        try {
            List<LevelPack> packs = game.getHost().getLevelPacks();
            // nextPackIdx is the zero-based index of the next pack. The pack code uses one-based
            // numbering. Example: the current pack at index 2 gives index 3, code number 4 and the
            // label "#4-1".
            nextPackIdx = game.getHost().getPackIndex(this.packId) + 1;

            String nextPackCode = game.getHost().getPackId(game.getHost().getGameMode(), nextPackIdx + 1);
            // The cases in order: past the last pack, a blocked pack, a pack among the free ones,
            // which is taken directly, and otherwise a pack that must exist, be unlocked and not
            // be disabled; any failing case sends play to the levels list and sets the button to
            // state 3.
            if (nextPackIdx >= packs.size()) {
                gotoList = true;
                playBttn.setState(3);
            } else if (game.getHost().isPackBlocked(nextPackCode)) {
                gotoList = true;
                playBttn.setState(3);
            } else {
                // Packs below the free count are taken without checking the unlock state.
                if (nextPackIdx < game.getHost().getFreePackCount()) {
                    nextPack = game.getHost().getPackAt(nextPackIdx);
                } else {
                    if (game.getHost().hasPack(nextPackCode) && game.getHost().isPackUnlocked(nextPackCode)
                            && !game.getHost().isPackDisabled(nextPackCode)) {
                        nextPack = game.getHost().getPackAt(nextPackIdx);
                    } else {
                        gotoList = true;
                        playBttn.setState(3);
                    }
                }
                // Even an available next pack is skipped when it is already finished.
                if (!gotoList && game.getHost().isPackFinished(nextPack)) {
                    gotoList = true;
                    playBttn.setState(3);
                }
            }
        } catch (Exception e) {
            // Any exception falls back to the levels list; unlike the other fallbacks, it leaves
            // the button's state unchanged.
            Logger.getInstance().error("cannot define gotoList e:" + e, e);
            gotoList = true;
        }

        // The label shows only when the next pack will be opened.
        if (!gotoList && nextPack != null) {
            Label info = playBttn.getLabel("info_txt");
            info.setText("#" + (nextPackIdx + 1) + "-1");
        }
        playBttn.makeClickable();
        // Final copies for the listener; they hold the choice made now, not at click time.
        final boolean _gotoList = gotoList;
        final LevelPack _nextPack = nextPack;
        playBttn.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                Resources.playSound(GameEvent.CLICK_BUTTON);
                // The game screen is closed before either next screen is shown.
                gameScreen.closeScreen();
                if (!_gotoList && _nextPack != null) {
                    // The next pack is selected before the new GameScreen is created.
                    game.getHost().selectPack(_nextPack.getId());
                    game.getScreenManager().showScreen(
                            new GameScreen(game),
                            ScreenManager.ScreenLayer.REGULAR,
                            ScreenManager.TransitionType.TRANSITION_LEFT);
                } else {
                    game.getScreenManager().showScreen(
                            new LevelsScreen(game),
                            ScreenManager.ScreenLayer.REGULAR,
                            ScreenManager.TransitionType.TRANSITION_LEFT);
                }
            }
        });
    }

    @Override
    public void onBack() {
        Resources.playSound(GameEvent.CLICK_BUTTON);
        // Back leads to the levels list with a right transition, the opposite direction of the
        // play button's left transition.
        game.getScreenManager().showScreen(new LevelsScreen(game), ScreenManager.ScreenLayer.REGULAR,
                ScreenManager.TransitionType.TRANSITION_RIGHT);
    }

    @Override
    public void onAct(float delta) {
        super.onAct(delta);

        // tick ignores delta and counts one step per act call, so the countdown is measured in act
        // calls, not seconds.
        interstitial.tick();
    }
}
