/*
 * Drives the launch sequence through a StateMachine of LaunchStage values. onShow builds a
 * spinning loading image and the completion actions, then enters LOADING. onAct advances the state
 * machine and the tween manager on every frame. In LOADING, updateStage polls asset loading and,
 * once more than 1 s has elapsed, moves to GOTO_MAIN_MENU, where the spinner fades and shrinks
 * before NONE shows MenuScreen. render chooses what to draw for the current stage, and a touch-up
 * during a logo stage switches to the matching skip stage.
 */
package com.cyvanix.ftdgdx.screens;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.cyvanix.ftdgdx.GameConstants.GameEvent;
import com.cyvanix.ftdgdx.GameConstants.LaunchStage;
import com.cyvanix.ftdgdx.MainGame;
import com.cyvanix.ftdgdx.Resources;
import com.alvovia.log.Logger;
import com.alvovia.screen.ScreenManager.ScreenLayer;
import com.alvovia.screen.ScreenManager.TransitionType;
import com.alvovia.screen.StageScreen;
import com.alvovia.ui.FontRegistry;
import com.alvovia.util.StateListener;
import com.alvovia.util.StateMachine;
import com.alvovia.util.Tweenable;
import com.alvovia.util.TweenableAccessor;

/**
 * The StateMachine built with this listener drives the three callbacks below, each of which casts
 * its state back to LaunchStage.
 */
public class SplashScreen extends StageScreen<MainGame> implements StateListener {

    /**
     * Seconds for fade-in, hold and fade-out; for example, the company logo lasts 0.75 + 1.75 +
     * 0.75 = 3.25 s.
     */
    public static final float[] companyLogoTimes = {0.75f, 1.75f, 0.75f};
    public static final float[] esrbLogoTimes = {0.75f, 1.75f, 0.75f};
    public static final float[] gameLogoTimes = {0.75f, 1.75f, 1.2f};

    private Image companyLogo;
    private Image gameLogo;
    private Image loadingImage;
    private Image esrbLogo;

    private Action gotoMenuAction;
    private Action skipGameLogoAction;
    private Action companyLogoAction;
    private Action gameLogoAction;
    private Action esrbLogoAction;

    /**
     * Font and layout are created lazily on the first renderLoadingText call.
     */
    GlyphLayout glyphLayout = null;
    BitmapFont font = null;

    /**
     * Ensures loadDefaultScreens runs only once, on the first update after the screen assets
     * report done.
     */
    private boolean firstFrame;
    String loadingText;
    private TweenManager tweenManager;
    private StateMachine<LaunchStage> stateMachine;

    // StateListener callbacks forward to the typed stage handlers
    @Override
    public void onStateExit(Enum state) {
        endStage((LaunchStage) state);
    }

    @Override
    public void updateState(Enum state, float delta) {
        updateStage((LaunchStage) state, delta);
    }

    @Override
    public void handleState(Enum state) {
        beginStage((LaunchStage) state);
    }

    public SplashScreen(MainGame game) {
        super(game, true, true, false);
        Logger.getInstance().info("SplashScreen :");
        firstFrame = true;
        loadingText = getGame().getHost().getString("game_loading");
        // Registers the accessor for Tweenable types before tweenManager is created and used in
        // onAct.
        Tween.registerAccessor(Tweenable.class, new TweenableAccessor());
        tweenManager = new TweenManager();
        stateMachine = new StateMachine<LaunchStage>(this, LaunchStage.NONE);
        shapeRenderer = new ShapeRenderer();
    }

    private TextureAtlas atlas() {
        return Resources.getInstance().getSplashAtlas();
    }

    @Override
    public void onShow() {
        Logger.getInstance().info("SplashScreen: show");

        final TextureAtlas.AtlasRegion region = atlas().findRegion("loading");

        TextureRegionDrawable drawable = new TextureRegionDrawable(region);
        // Scaling.none keeps the region's own size, and align 1 is Align.center.
        loadingImage = new Image(drawable, Scaling.none, 1);
        // Centred but shifted left by half the horizontal inset; for example, width 1280, inset
        // 100 and image 64 give x = 640 - 50 - 32 = 558.
        loadingImage.setPosition(
                stage.getWidth() / 2 - getHorizontalInset() / 2 - loadingImage.getWidth() / 2,
                stage.getHeight() / 2 - loadingImage.getHeight() / 2
        );
        // A centre origin makes the rotation in LOADING and the scale-down in GOTO_MAIN_MENU pivot
        // around the middle of the image.
        loadingImage.setOrigin(Align.center);

        // Alpha starts at 0 so the LOADING fade-in starts from invisible.
        loadingImage.getColor().a = 0.0f;

        // Ends GOTO_MAIN_MENU by entering NONE, whose handler shows MenuScreen.
        gotoMenuAction = new Action() {
            @Override
            public boolean act(float delta) {
                setState(LaunchStage.NONE);
                return true;
            }
        };

        skipGameLogoAction = new Action() {
            @Override
            public boolean act(float delta) {
                setState(LaunchStage.LOADING);
                return true;
            }
        };

        // Queues the game logo's fade-out, which ends in skipGameLogoAction and so returns to
        // LOADING.
        gameLogoAction = new Action() {
            @Override
            public boolean act(float delta) {
                gameLogo.addAction(Actions.sequence(Actions.fadeOut(gameLogoTimes[2]), skipGameLogoAction));
                return true;
            }
        };

        esrbLogoAction = new Action() {
            @Override
            public boolean act(float delta) {
                setState(LaunchStage.LOADING);
                return true;
            }
        };

        companyLogoAction = new Action() {
            @Override
            public boolean act(float delta) {
                setState(LaunchStage.LOADING);
                return true;
            }
        };

        // Entering LOADING starts the spinner actions before the image is added to the stage.
        setState(LaunchStage.LOADING);

        stage.addActor(loadingImage);
    }

    private void gotoMainMenu() {
        setState(LaunchStage.GOTO_MAIN_MENU);
    }

    /**
     * Only the three logo stages react. In any other stage the touch does nothing, although
     * onTouchUp still reports it as handled.
     */
    public void skip() {
        if (getState() == LaunchStage.COMPANY_LOGO) {
            Resources.playSound(GameEvent.CLICK_BUTTON);
            setState(LaunchStage.SKIPPING_COMPANY_LOGO);
        } else if (getState() == LaunchStage.ESRB_LOGO) {
            Resources.playSound(GameEvent.CLICK_BUTTON);
            setState(LaunchStage.SKIPPING_ESRB_LOGO);
        } else if (getState() == LaunchStage.GAME_LOGO) {
            Resources.playSound(GameEvent.CLICK_BUTTON);
            setState(LaunchStage.SKIPPING_GAME_LOGO);
        }
    }

    public void setState(LaunchStage state) {
        stateMachine.setState(state);
    }

    public LaunchStage getState() {
        return stateMachine.getState();
    }

    public void updateState(float delta) {
        stateMachine.update(delta);
    }

    public void beginStage(LaunchStage s) {
        switch (s) {
            case NONE:
                // Stops all tweens before handing over to the menu.
                tweenManager.killAll();
                game.setClearColor(new Color(1, 1, 1, 1));
                game.getScreenManager().showScreen(
                        new MenuScreen(game),
                        ScreenLayer.REGULAR, "menu_screen",
                        TransitionType.TRANSITION_LEFT
                );
                break;
            case LOADING:
                // Fades in over 0.5 s while rotating to 360000 degrees across 2000 s, which is 180
                // degrees per second, so the image keeps turning throughout loading.
                loadingImage.addAction(
                        Actions.parallel(
                                Actions.fadeIn(0.5f),
                                Actions.sequence(Actions.rotateTo(360000.0f, 2000.0f)
                                )
                        )
                );
                break;
            case COMPANY_LOGO:
                // The sequence ends with companyLogoAction, which switches to LOADING.
                companyLogo.addAction(
                        Actions.sequence(
                                Actions.fadeIn(companyLogoTimes[0]),
                                Actions.delay(companyLogoTimes[1]),
                                Actions.fadeOut(companyLogoTimes[2]),
                                companyLogoAction
                        )
                );
                break;
            case ESRB_LOGO:
                esrbLogo.addAction(
                        Actions.sequence(
                                Actions.fadeIn(esrbLogoTimes[0]),
                                Actions.delay(esrbLogoTimes[1]),
                                Actions.fadeOut(companyLogoTimes[2]),
                                esrbLogoAction
                        )
                );
                break;
            case GAME_LOGO:
                gameLogo.addAction(
                        Actions.sequence(
                                Actions.fadeIn(gameLogoTimes[0]),
                                Actions.delay(gameLogoTimes[1]),
                                gameLogoAction
                        )
                );
                break;
            // A skipped logo fades out in half its normal time, for example 0.75 / 2 = 0.375 s,
            // and then runs the same completion action.
            case SKIPPING_COMPANY_LOGO:
                companyLogo.clearActions();
                companyLogo.addAction(Actions.sequence(Actions.fadeOut(companyLogoTimes[2] / 2), companyLogoAction));
                break;
            case SKIPPING_ESRB_LOGO:
                esrbLogo.clearActions();
                esrbLogo.addAction(Actions.sequence(Actions.fadeOut(esrbLogoTimes[2] / 2), esrbLogoAction));
                break;
            // Unlike the other skips, the game logo uses its full 1.2 s fade-out.
            case SKIPPING_GAME_LOGO:
                gameLogo.clearActions();
                gameLogo.addAction(Actions.sequence(Actions.fadeOut(gameLogoTimes[2]), skipGameLogoAction));
                break;
            case GOTO_MAIN_MENU:
                // Fades and scales to zero together over 1 s, then gotoMenuAction enters NONE.
                loadingImage.addAction(
                        Actions.sequence(
                                Actions.parallel(Actions.fadeOut(1.0f),
                                        Actions.scaleTo(0.0f, 0.0f, 1.0f)),
                                gotoMenuAction
                        )
                );
                break;
        }
    }

    /**
     * No stage needs cleanup on exit.
     */
    public void endStage(LaunchStage s) {}

    public void updateStage(LaunchStage s, float delta) {
        switch (s) {
            case LOADING:
                // Nothing advances until updateScreenAssets returns true, so LOADING lasts at
                // least as long as asset loading.
                if ( Resources.getInstance().updateScreenAssets() ) {
                    if(firstFrame) {
                        // A failed load is only logged, and the launch continues to the menu.
                        if(!Resources.getInstance().loadDefaultScreens()) {
                            Logger.getInstance().error("SplashScreen: !!! !loadPackages");
                        }
                        firstFrame = false;
                    }
                    // If more than 1 s has already passed, the menu follows at once. Otherwise
                    // LOADING_ADD is entered with the current elapsed time as its second argument
                    // and waits out the remainder.
                    if( stateMachine.getElapsed() > 1.0f ) {
                        gotoMainMenu();
                    } else {
                        stateMachine.setState(LaunchStage.LOADING_ADD, stateMachine.getElapsed());
                    }
                }
                break;
            case LOADING_ADD:
                // Keeps the loading text on screen until the elapsed time passes 1 s.
                if( stateMachine.getElapsed() > 1.0f ) {
                    gotoMainMenu();
                }
                break;
        }
    }

    @Override
    public void onBack() {
        // Back on the splash screen exits the application.
        Gdx.app.exit();
    }

    @Override
    public void onAct(float delta) {
        super.onAct(delta);
        // The state machine updates before the tweens, so a stage change takes effect within the
        // same frame.
        updateState(delta);
        tweenManager.update(delta);

    }

    @Override
    public boolean onTouchUp(int screenX, int screenY, int pointer, int button) {
        skip();
        return true;
    }

    /**
     * Each logo is an actor on the stage, so drawing the stage draws that logo and its fade.
     */
    public void drawCompanyLogo() {
        stage.draw();
    }

    public void drawEsrbLogo() {
        stage.draw();
    }

    public void drawGameLogo() {
        stage.draw();
    }

    /**
     * The measured size of the loading text; it is measured once and measured again on each frame
     * of the fade.
     */
    float textWidth;
    float textHeight;


    public void renderLoadingText(float delta) {
        stage.draw();
        batch.begin();

        // The font comes from the shared registry; it is fetched and measured only on the first
        // call.
        if (font == null) {
            glyphLayout = new GlyphLayout();
            font = FontRegistry.getInstance().getFont("black_90").font;
            glyphLayout.setText(font, loadingText);
            textWidth = glyphLayout.width;
            textHeight = glyphLayout.height;
        }

        if (getState() == LaunchStage.LOADING ||
                getState() == LaunchStage.LOADING_ADD
                ) {
            // Centres the text: x = (W - inset - textWidth) / 2, and y adds half the text height
            // because the font draws downward from y.
            font.draw(batch, loadingText, (stage.getWidth() - getHorizontalInset() - textWidth) / 2f, (stage.getHeight() + textHeight) / 2f);
        } else if (getState() == LaunchStage.GOTO_MAIN_MENU) {
            // Scale is 1 - elapsed with a floor of 0.05; for example, 0.4 s elapsed gives 0.6, and
            // the floor keeps the scale above zero at the end.
            float alpha = Math.max(0.05f, 1.0f - stateMachine.getElapsed() / 1.0f * 1.0f);
            font.getData().setScale(alpha);
            // Measures the text again at the new scale so that centring follows the shrinking
            // text.
            glyphLayout.setText(font, loadingText);
            textWidth = glyphLayout.width;
            textHeight = glyphLayout.height;
            font.draw(batch, loadingText, (stage.getWidth() - getHorizontalInset() - textWidth) / 2f, (stage.getHeight() + textHeight) / 2f);
        }
        batch.end();
        // The font comes from the shared FontRegistry, so the value set during the fade is put back
        // to 1 after every draw.
        font.getData().setScale(1.0f);
    }

    ShapeRenderer shapeRenderer;

    @Override
    public void render() {
        // The background is drawn first; in NONE, which no case covers, only the background is
        // drawn.
        GameScreen.drawBackground(shapeRenderer, stage, getHorizontalInset());

        switch (getState()) {
            case LOADING:
            case GOTO_MAIN_MENU:
            case LOADING_ADD:
                renderLoadingText(1 / 60f);
                break;
            case COMPANY_LOGO:
            case SKIPPING_COMPANY_LOGO:
                drawCompanyLogo();
                break;
            case ESRB_LOGO:
            case SKIPPING_ESRB_LOGO:
                drawEsrbLogo();
                break;
            case GAME_LOGO:
            case SKIPPING_GAME_LOGO:
                drawGameLogo();
                break;
        }
    }

    @Override
    public void onDispose() {
        Logger.getInstance().info("SplashScreen: dispose");
        super.onDispose();
        // A failure in disposeSplash is swallowed, so shapeRenderer is still disposed below.
        try {
            Resources.getInstance().disposeSplash();
        } catch ( Exception e ) {}
        shapeRenderer.dispose();
    }
}
