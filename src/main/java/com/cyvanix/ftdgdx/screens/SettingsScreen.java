/*
 * Builds the settings panel from the "settings_screen" widget layout and wires its back, language,
 * sound, ads-off and reset buttons. Two status widgets mirror game state through setState: sound
 * is set after each toggle, and ads is refreshed whenever this screen regains the top or the game
 * calls refresh through the ads-off listener. The listener is registered in the constructor and
 * removed in onDispose, and that is also where the background ShapeRenderer is released. The
 * grass, cloud and title animations are placed in their hidden positions during construction and
 * slide in when onShow runs.
 */
package com.cyvanix.ftdgdx.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.cyvanix.ftdgdx.GameConstants.GameEvent;
import com.cyvanix.ftdgdx.MainGame;
import com.cyvanix.ftdgdx.Resources;
import com.cyvanix.ftdgdx.ads.Refreshable;
import com.cyvanix.ftdgdx.ads.Resettable;
import com.cyvanix.ftdgdx.screens.MenuScreen.BottomHudSlider;
import com.cyvanix.ftdgdx.screens.MenuScreen.PanelSlider;
import com.cyvanix.ftdgdx.screens.MenuScreen.SideSlider;
import com.alvovia.locale.LocaleProvider;
import com.alvovia.screen.ScreenManager.ScreenLayer;
import com.alvovia.screen.ScreenManager.TransitionType;
import com.alvovia.screen.StageScreen;
import com.alvovia.widget.Widget;
import com.alvovia.widget.WidgetFactory;

public class SettingsScreen extends StageScreen<MainGame> implements Refreshable {

    private Widget root;
    /**
     * Child of the sound button whose state index follows the game's sound flag, written only by
     * updateSoundStatus.
     */
    Widget soundStatus;

    /**
     * Child of the ads button; updateAdsStatus sets it to state 1 while ads are blocked and 0
     * otherwise.
     */
    Widget adsStatus;
    /**
     * The three animation helpers are parked off-screen in the constructor so that onShow can
     * slide them into view.
     */
    BottomHudSlider grassAnim;
    SideSlider cloudAnim;
    PanelSlider settingsLabelAnim;
    private ShapeRenderer renderer;

    public SettingsScreen(final MainGame game) {
        super("id_settings_screen", game, true, true, false);
        // Registers this Refreshable with the game; the matching removal is in onDispose, so the
        // screen must be disposed to stop receiving calls.
        game.addAdsOffListener(this);

        // Every later widget lookup by id (back_bttn, langs, sound_bttn, ads_bttn, reset_bttn,
        // grass, cloud_top, settings_label) resolves against this root.
        root = WidgetFactory.load("settings_screen", getHorizontalInset(), getVerticalInset());
        Widget backBttn = root.getWidget("back_bttn");
        backBttn.makeClickable();
        backBttn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                onBack();
            }
        });

        updateLabels();

        final Widget languagesGroup = root.getWidget("langs");
        MenuScreen.buildLanguageButtons(
                game,
                root,
                languagesGroup,
                (new Resettable() {
                    @Override
                    public void reset() {
                        MenuScreen.selectLanguageButton(languagesGroup, getGame().getLocale().getLocale(LocaleProvider.ContentType.COMMON));
                        updateLabels();
                    }
                }),
                null,
                null,
                null
        );

        // Highlights the current language once so the selection is correct before any button is
        // pressed.
        MenuScreen.selectLanguageButton(languagesGroup, getGame().getLocale().getLocale(LocaleProvider.ContentType.COMMON));

        Widget soundBttn = root.getWidget("sound_bttn");
        soundStatus = soundBttn.getWidget("sound_status");
        soundBttn.makeClickable();
        // Runs before the listener is attached, so the icon matches the saved sound setting on the
        // first frame.
        updateSoundStatus();
        soundBttn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // The click is queued before toggleSound, so it is requested while the old sound
                // setting still applies.
                Resources.getInstance().queueSound(GameEvent.CLICK_BUTTON, false);
                getGame().toggleSound();
                updateSoundStatus();
            }
        });

        Widget adsBttn = root.getWidget("ads_bttn");
        adsStatus = adsBttn.getWidget("status");
        adsBttn.makeClickable();
        updateAdsStatus();
        adsBttn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Resources.playSound(GameEvent.CLICK_BUTTON);
                // Nothing is updated here; the ads status is read again through onResume,
                // onMovedToTop or refresh.
                game.getScreenManager().pushScreen(new AdsOffScreen(game), ScreenLayer.OVERLAY, true);
            }
        });

        Widget resetButton = root.getWidget("reset_bttn");
        resetButton.makeClickable();
        resetButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Resources.playSound(GameEvent.CLICK_BUTTON);
                game.getHost().getDialogs().showConfirm(translate("settings_reset_label")
                        , translate("settings_reset_dlg_desc")
                        , new Runnable() {
                    @Override
                    public void run() {
                        Resources.playSound(GameEvent.CLICK_BUTTON);
                        getGame().getHost().resetProgress();
                        // postRunnable defers the screen switch to the next frame on the render
                        // thread, after the current click handling and resetProgress have
                        // returned.
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                // A fresh MenuScreen is built after the reset, so it starts from
                                // the reset progress.
                                game.getScreenManager().showScreen((new MenuScreen(game)), ScreenLayer.REGULAR, TransitionType.TRANSITION_RIGHT);
                            }
                        });
                    }
                }
                        , null
                        , translate("yes")
                        , translate("no")
                );
            }
        });

        grassAnim = new BottomHudSlider(root.getWidget("grass"));
        cloudAnim = new SideSlider(root.getWidget("back_bttn"), root.getWidget("cloud_top"), getHorizontalInset());
        settingsLabelAnim = new PanelSlider(root.getWidget("settings_label"), getVerticalInset());

        // These hidden positions are the starting points for the slides in onShow.
        grassAnim.hide();
        cloudAnim.hideOffscreen();
        settingsLabelAnim.hideBelow();

        renderer = new ShapeRenderer();

        stage.addActor(root.getActor());

        // Translates the whole tree once it is complete, after all buttons have been built.
        game.getLocale().translate(root);

        game.onStop();
    }

    // frame 0 while sound is on, frame 1 while it is off
    private void updateSoundStatus() {
        soundStatus.setState(getGame().isSoundOn() ? 0 : 1);
    }

    /**
     * Sets the four label texts by id; this also runs from the language callback, so the labels
     * follow each locale change.
     */
    private void updateLabels() {
        root.getLabel("language_label_txt").setText(translate("settings_language_lbl"));
        root.getLabel("sound_label_txt").setText(translate("settings_sound_lbl"));
        root.getLabel("ads_off_label_txt").setText(translate("settings_ads_lbl"));
        root.getLabel("reset_label_txt").setText(translate("settings_reset_lbl"));
    }

    private String translate(String s) {
        return getGame().getLocale().get(s);
    }


    public void updateAdsStatus() {
        // For example, once the game reports ads blocked, the status widget switches to frame 1.
        adsStatus.setState(game.isAdsBlocked() ? 1 : 0);
    }

    @Override
    public void onBack() {
        Resources.playSound(GameEvent.CLICK_BUTTON);
        game.getScreenManager().removeScreen(this, true);
    }

    @Override
    public void render() {
        // Draws the background before the stage so the widgets appear on top of it.
        GameScreen.drawBackground(renderer, stage, getHorizontalInset());
        super.render();
    }

    @Override
    public void onResume(boolean top) {
        super.onResume(top);
        // Only the top screen refreshes; a resume underneath an overlay leaves the status as it
        // is.
        if (!top) return;
        game.refresh();
        updateAdsStatus();
        game.stopAll();
    }

    @Override
    public void onMovedToTop() {
        super.onMovedToTop();
        game.refresh();
        updateAdsStatus();
        game.stopAll();
    }

    @Override
    public void onShow() {
        super.onShow();
        // The extra Action calls stopAll and returns true, so it finishes after a single act. All
        // three slides use swingOut over 1.5 s.
        grassAnim.slideIn(new Action() {
            @Override
            public boolean act(float delta) {
                game.stopAll();
                return true;
            }
        }, Interpolation.swingOut, 1.5f);
        cloudAnim.slideOut(Interpolation.swingOut, 1.5f);
        settingsLabelAnim.slideOut(Interpolation.swingOut, 1.5f);
    }

    @Override
    public void onDispose() {
        super.onDispose();
        game.removeAdsOffListener(this);
        renderer.dispose();
    }

    @Override
    public void refresh() {
        // Called as the ads-off listener registered in the constructor; it only re-reads the
        // blocked flag.
        updateAdsStatus();
    }
}
