/*
 * Shows the end-of-round panel for a finished round: a title and a description chosen from the
 * round's state, the host's power count, and buttons for back, share, rate, settings, ads, power
 * and the next round. The constructor loads the layout, wires the buttons and fills the texts. It
 * then hides the grass, the side buttons and the title panel so that onShow can slide them back
 * into view. onResume and reload re-read the host before they refresh the labels. The play button
 * hands control back to the owning GameScreen and removes this screen, while back shows a new
 * level list instead.
 */
package com.cyvanix.ftdgdx.screens;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.cyvanix.ftdgdx.MainGame;
import com.cyvanix.ftdgdx.Resources;
import com.cyvanix.ftdgdx.ads.InterstitialCaller;
import com.cyvanix.ftdgdx.levelpack.storage.Level;
import com.cyvanix.ftdgdx.levelpack.storage.LevelSD;
import com.cyvanix.ftdgdx.GameConstants.GameEvent;
import com.alvovia.screen.ScreenManager;
import com.alvovia.screen.StageScreen;
import com.alvovia.template.levelpack.storage.Round;
import com.alvovia.widget.Widget;
import com.alvovia.widget.WidgetFactory;

public class EndRoundScreen extends StageScreen<MainGame> {

	/**
	 * The screen that opened this one; it is used only to start the next round from the play
	 * button.
	 */
	private final GameScreen gameScreen;
	private com.alvovia.widget.Label powerLabel;
	private Widget layout;
	private ShapeRenderer renderer;

    private InterstitialCaller interstitial;

    /**
     * Slide helpers are built in the constructor once the layout is on the stage; they start
     * hidden and are moved in onShow.
     */
    MenuScreen.BottomHudSlider grassAnim;
    MenuScreen.SideSlider buttonAnim;
    MenuScreen.PanelSlider labelAnim;

    /**
     * The round just played; its state picks the description text and its index labels the play
     * button.
     */
    private Round<Level, LevelSD> round;
    private String levelPackId;

    public EndRoundScreen(MainGame host, GameScreen gameScreen, Round<Level, LevelSD> round, String levelPackId) {
		super("id_end_round_screen", host, true, true, false);
		this.gameScreen = gameScreen;
        this.round = round;
        this.levelPackId = levelPackId;

        // The interstitial is owned by this screen. It is ticked in update() and disposed in
        // dispose().
        interstitial = new InterstitialCaller(host, 0.5f, 1.0f);

		layout = WidgetFactory.load("end_level_screen", getHorizontalInset(), getVerticalInset());

		// Must run before refreshPower, because setupButtons is where powerLabel is assigned; the
		// reverse order would call setText on a null label.
		setupButtons();

        // Host state is refreshed before the power count and texts are read from it.
        host.refresh();

		refreshPower();
		refreshTexts();

		renderer = new ShapeRenderer();

		stage.addActor(layout.getActor());

        host.getLocale().translate(layout);

        grassAnim = new MenuScreen.BottomHudSlider(layout.getWidget("grass"));
        buttonAnim = new MenuScreen.SideSlider(layout.getWidget("back_bttn"), layout.getWidget("power_container"), getHorizontalInset());
        labelAnim = new MenuScreen.PanelSlider(layout.getWidget("complete_label"), getVerticalInset());

        // All three start hidden so that the slides started in onShow bring them into view.
        grassAnim.hide();
        buttonAnim.hideOffscreen();
        labelAnim.hideBelow();
	}

    @Override
    public void onShow() {
        super.onShow();

        // The action returns true, which marks it done after one act call, so game.stopAll() runs
        // once.
        grassAnim.slideIn(new Action() {
            @Override
            public boolean act(float delta) {
                game.stopAll();
                return true;
            }
        }, com.badlogic.gdx.math.Interpolation.swingOut, 1.2f);

        buttonAnim.slideOut(com.badlogic.gdx.math.Interpolation.swingOut, 1.2f);
        labelAnim.slideOut(com.badlogic.gdx.math.Interpolation.swingOut, 1.2f);
    }

    @Override
    public void onResume(boolean isTop) {
		super.onResume(isTop);

		// The host is re-read only when this screen is on top. A plain show keeps the values set in the
		// constructor.
		if(isTop) {
            game.refresh();

			refreshPower();
            game.stopAll();
		}
	}

	@Override
	public void reload() {
		super.reload();

        // Unlike onResume, reload also rewrites the description texts and re-applies the locale to
        // the layout, besides the power count.
        game.refresh();

		refreshPower();
		refreshTexts();

        game.stopAll();
        game.getLocale().translate(layout);
	}

    @Override
    public void onDispose() {
        super.onDispose();

        // The renderer was created in the constructor, so this screen releases it.
        renderer.dispose();

        interstitial.dispose();
    }

    private void refreshPower() {
		// Concatenating with an empty string gives the int's decimal text, e.g. 12 becomes "12".
		powerLabel.setText("" + getGame().getHost().getPowerCount());
	}

    public String localize(String key) {
        return getGame().getLocale().get(key);
    }

	/**
	 * Picks one of three descriptions: finished round; unfinished with nothing found; or
	 * unfinished with the found and total counts filled into a format, e.g. 3 found of 10 passes 3
	 * and 10 to "level_complete_desc_not_finished".
	 */
	private void refreshTexts() {
        layout.getLabel("complete_txt").setText(localize("level_complete_label"));

        com.alvovia.widget.Label completeDescLabel = layout.getLabel("complete_desc_txt");
        if(round.isFinished()) {
            completeDescLabel.setText(localize("level_complete_desc_finished"));
        } else {

            if(round.getLevel().getFoundCount() == 0) {
                completeDescLabel.setText(localize("level_complete_desc_not_found"));
            } else {
                completeDescLabel.setText(getGame().getHost()
                        .format("level_complete_desc_not_finished",
                                new Object[]{round.getLevel().getFoundCount(), round.getLevel().getCount()}));
            }
        }
	}

	/**
	 * Each widget is looked up by its layout id and given a click listener; every listener except
	 * back plays the click sound itself, and back gets its sound from onBack.
	 */
	public void setupButtons() {
		Widget backButton = layout.getWidget("back_bttn");
        backButton.makeClickable();
		backButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent changeEvent, Actor actor) {
				onBack();
			}
		});

		// powerLabel is assigned here, so refreshPower only works once this method has run.
		powerLabel = layout.getWidget("power_container").getLabel("mm_power_txt");

        Widget share = layout.getWidget("share_bttn");
        share.makeClickable();
        share.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Resources.playSound(GameEvent.CLICK_BUTTON);

                // The shared message is the localized share text, a newline, then the store link.
                getGame().getPrefs().share(localize("tell"), localize("share_play_game") + "\n" + getGame().getPrefs().getStoreLink());
            }
        });

        Widget rate = layout.getWidget("rate_bttn");
        rate.makeClickable();
        rate.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                Resources.playSound(GameEvent.CLICK_BUTTON);

                getGame().showRateDialog(false);
            }
        });

        Widget settings = layout.getWidget("settings_bttn");
        settings.makeClickable();
        settings.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                Resources.playSound(GameEvent.CLICK_BUTTON);

                // Settings and the ads screen are pushed onto the OVERLAY layer instead of being
                // shown as regular screens.
                game.getScreenManager().pushScreen(new SettingsScreen(game), ScreenManager.ScreenLayer.OVERLAY, true);
            }
        });

        Widget ads = layout.getWidget("ads_bttn");
        ads.makeClickable();
        ads.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                Resources.playSound(GameEvent.CLICK_BUTTON);

                game.getScreenManager().pushScreen(new AdsOffScreen(game), ScreenManager.ScreenLayer.OVERLAY, true);
            }
        });

        Widget powerButton = layout.getWidget("power_bttn");
        powerButton.makeClickable();
        powerButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                Resources.playSound(GameEvent.CLICK_BUTTON);

                getGame().getHost().showPromo();
            }
        });

        // The pack index is zero-based, so with pack index 0 and round index 2 the play label
        // reads "#1-4".
        int levelNum = game.getHost().getPackIndex(levelPackId);

        Widget play = layout.getWidget("play_bttn");
        com.alvovia.widget.Label info = play.getLabel("info_txt");
        // shows the level number and the number of the next round
        info.setText("#" + (levelNum+1) + "-" + (round.getIdx() + 1 + 1));

        play.makeClickable();
        play.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Resources.playSound(GameEvent.CLICK_BUTTON);

                // The owning game screen starts its next round before this overlay is taken off
                // the manager.
                gameScreen.startNextRound();

                game.getScreenManager().removeScreen(EndRoundScreen.this, true);
            }
        });
	}

	@Override
	public void onBack() {
		Resources.playSound(GameEvent.CLICK_BUTTON);

		// Back does not just pop this screen: it shows a new LevelsScreen on the regular layer
		// with a rightward transition.
		game.getScreenManager().showScreen(new LevelsScreen<Level, LevelSD>(game), ScreenManager.ScreenLayer.REGULAR, ScreenManager.TransitionType.TRANSITION_RIGHT);
	}

	@Override
	public void onAct(float delta) {
		super.onAct(delta);

        // The interstitial is ticked once per act frame and is given no delta.
        interstitial.tick();
	}

	@Override
	public void render() {
        // The background is drawn first so the stage renders over it.
        GameScreen.drawBackground(renderer, stage, getHorizontalInset());

        super.render();
	}

}
