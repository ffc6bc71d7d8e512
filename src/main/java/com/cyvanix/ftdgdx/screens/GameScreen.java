/*
 * Runs one spot-the-difference round with two clipped layers: the top shows the level picture, and
 * the bottom shows a second copy with the difference image stacked over it. Both layers zoom and
 * pan together, and taps on either are mapped back to image pixels to look for unfound items.
 * startRound loads the round's two textures and calls setupImages, which records the stage-space
 * clip rectangles and stretch factors that onTap, showHint, markFoundItem, setZoom and onDrag all
 * rely on. Finding an item awards power and marks it in both layers, while three quick misses cost
 * power. The HUD is wired once in the constructor and re-read through refreshHud on each round and
 * return to the top.
 */
package com.cyvanix.ftdgdx.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.cyvanix.ftdgdx.GameConfig;
import com.cyvanix.ftdgdx.GameConstants;
import com.cyvanix.ftdgdx.GameConstants.GameEvent;
import com.cyvanix.ftdgdx.MainGame;
import com.cyvanix.ftdgdx.Resources;
import com.cyvanix.ftdgdx.ScreenMetrics;
import com.cyvanix.ftdgdx.levelpack.storage.Level;
import com.cyvanix.ftdgdx.levelpack.storage.LevelItem;
import com.cyvanix.ftdgdx.levelpack.storage.LevelItemZone;
import com.cyvanix.ftdgdx.levelpack.storage.LevelSD;
import com.alvovia.log.Logger;
import com.alvovia.screen.ScreenManager;
import com.alvovia.template.GameContext;
import com.alvovia.template.game.GameHandler;
import com.alvovia.template.game.screen.BaseGameScreen;
import com.alvovia.template.game.screen.GameState;
import com.alvovia.template.levelpack.storage.Round;
import com.alvovia.widget.Label;
import com.alvovia.widget.Widget;
import com.alvovia.widget.WidgetFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class GameScreen extends BaseGameScreen<Level, LevelSD, MainGame> {
    /**
     * Window in seconds for three missed taps to trigger applyPenalty; onTap multiplies it by 1000
     * to compare with millisecond timestamps.
     */
    private static final float TOUCH_SEC_MAX_DELAY = 2.0f;
    /**
     * Only reported through getMaxZoom; setZoom applies its own clamp of 1.0 to 2.6.
     */
    private static final float MAX_ZOOM = 3.0f;

    protected Widget rootWidget;
    Actor topActor;
    Actor bottomActor;
    /**
     * Rebuilt by setupImages for each round. The stage-space corners of topImage drive every
     * bounds check in isOutOfBounds, setZoom and onDrag, and startRound tells these images apart
     * from marks by their BoundImage type.
     */
    BoundImage topImage;
    BoundImage bottomImage;
    BoundImage bottomDiffImage;
    /**
     * Containers that are always scaled and moved by the same amounts, so the same picture region
     * shows in both; marks are added to them as children, so marks zoom and pan with the pictures.
     */
    ClipGroup topLayer;
    ClipGroup bottomLayer;

    /**
     * imageWidth and imageHeight are the texture's pixel size. stretchX and stretchY are widget
     * size over image size, turning image pixels into layer units; for example, a 1000-pixel-wide
     * image in a 500-wide widget gives 0.5.
     */
    float imageWidth;
    float imageHeight;
    float stretchX;
    float stretchY;
    /**
     * Horizontal scale given to every mark: the viewport's minimum world width over its current
     * world width, for example 1280 / 1600 = 0.8, or 1.0 when the world is not extended.
     */
    float markScale;

    MenuScreen.BottomHudSlider hudBackground;
    MenuScreen.SideSlider hudPanel;
    MenuScreen.PanelSlider progressHud;

    Widget topWidget;
    Widget bottomWidget;
    Label powerText;
    Label progressText;
    Label countText;
    Label copyrightText;
    Label levelProgressText;

    Widget statusIcon;
    Widget earnedPowerWidget;
    Widget penaltyWidget;
    Widget powerContainer;
    Widget backButton;
    Widget helpButton;
    Widget progressWidget;

    /**
     * Created lazily by initHintMark on the first hint; hintHideListener is the last step of every
     * hint animation and hides the mark again.
     */
    Widget hintMark;
    Action hintHideListener;
    private ShapeRenderer shapeRenderer;
    // the pictures of the current round, disposed when the next round or dispose replaces them
    private Texture bgTexture;
    private Texture diffTexture;
    com.badlogic.gdx.graphics.g2d.Sprite markRegion;

    /**
     * Stage-space rectangles the images occupied at zoom 1, captured by setupImages. They serve
     * both as the layers' clip rects and as the area the top image must keep covering. tmpRect and
     * the tmp vectors are shared scratch objects, overwritten by every method that uses them.
     */
    Rectangle initialRectTop = new Rectangle();
    Rectangle initialRectBottom = new Rectangle();
    Rectangle tmpRect = new Rectangle();
    Rectangle imageTopBounds;
    Rectangle imageBottomBounds;

    /**
     * zoom is the current layer scale. savedZoom is the scale at the last touch down or up, and
     * onZoom uses it as the baseline for a pinch.
     */
    float zoom = 1.0f;
    float savedZoom = zoom;
    Vector2 tmpVector = new Vector2();
    Vector2 tmpVector2 = new Vector2();

    /**
     * Screen position of the last touch or drag event; -1 after touch up tells onDrag that no drag
     * is in progress.
     */
    int lastTouchX;
    int lastTouchY;

    // 0-3: left, bottom, right, top
    int[] clipFlags = new int[4];
    /**
     * Millisecond timestamps of at most the three newest missed taps; a successful find clears it.
     */
    Queue<Long> clickTimes = new ConcurrentLinkedQueue();

    /**
     * The GameConfig returned by the game's host serves as game state, handler and context alike.
     */
    @Override
    public GameState getGameState() {
        return getLevelController();
    }

    @Override
    public GameHandler getGameHandler() {
        return getLevelController();
    }

    @Override
    public GameContext getGameContext() {
        return getLevelController();
    }

    /**
     * Builds the HUD from the game_screen layout. The two floating power widgets are added after
     * the layout so they draw above it. The picture layers do not exist yet because startRound
     * creates them, so onTap, onDrag, setZoom and showHint need a round to have started.
     */
    public GameScreen(final MainGame mainGame) {
        super("id_game_screen", mainGame);
        Logger.getInstance().debug("GameScreen:");

        markRegion = Resources.getInstance().createSprite("mark");
        rootWidget = WidgetFactory.load("game_screen", getHorizontalInset(), getVerticalInset());

        earnedPowerWidget = WidgetFactory.create("power_w_number", 0);
        penaltyWidget = WidgetFactory.create("power_w_number", 0);
        ((Group) rootWidget.getActor()).addActor(earnedPowerWidget.getActor());
        earnedPowerWidget.setVisible(false);
        ((Group) rootWidget.getActor()).addActor(penaltyWidget.getActor());
        penaltyWidget.setVisible(false);

        stage.addActor(rootWidget.getActor());
        shapeRenderer = new ShapeRenderer();


        // initButtons must run before the sliders below are built, because it assigns backButton,
        // powerContainer, helpButton and progressWidget, which they take.
        initButtons();

        topWidget = rootWidget.getWidget("top");
        bottomWidget = rootWidget.getWidget("bottom");
        topActor = topWidget.getActor();
        bottomActor = bottomWidget.getActor();
        // The cast requires the stage to use an ExtendViewport; with any other viewport type this
        // line throws ClassCastException.
        markScale = ((com.badlogic.gdx.utils.viewport.ExtendViewport) stage.getViewport()).getMinWorldWidth() / stage.getViewport().getWorldWidth();

        hudBackground = new MenuScreen.BottomHudSlider(rootWidget.getWidget("game_hud_bg"));
        hudPanel = new MenuScreen.SideSlider(backButton, powerContainer, getHorizontalInset());
        hudPanel.addButton(false, helpButton);
        progressHud = new MenuScreen.PanelSlider(progressWidget, getVerticalInset());
        showHud();

        initInput();
        // Round-dependent labels are skipped by their update methods while getRound() is null, so
        // this call works before the first round.
        refreshHud();

        mainGame.onStop();
    }

    @Override
    public void onShow() {
        Logger.getInstance().debug("GameScreen: show");
        super.onShow();

        playIntro();
    }

    /**
     * Runs when this screen becomes top again. It refreshes the game, re-reads every HUD label and
     * calls playIntro, which only animates when the side panel reports state 4.
     */
    @Override
    public void onMovedToTop() {
        Logger.getInstance().debug("GameScreen: movedToTop");
        super.onMovedToTop();
        game.onStop();
        game.refresh();

        refreshHud();
        playIntro();
    }

    @Override
    public void onResume(boolean isOnTop) {
        Logger.getInstance().debug("GameScreen: resume isOnTop:" + isOnTop);
        super.onResume(isOnTop);
        // Only the power label is refreshed here, and only when no other screen covers this one.
        if (isOnTop) {
            game.refresh();
            updatePowerLabel();
        }
    }

    @Override
    public void onDispose() {
        Logger.getInstance().debug("GameScreen: dispose");
        super.onDispose();
        shapeRenderer.dispose();
        // startRound always creates and disposes the two textures together, so checking bgTexture
        // covers both; both stay null until the first round.
        if (bgTexture != null) {
            bgTexture.dispose();
            diffTexture.dispose();
        }
    }

    /**
     * Chains three stages through completion actions: the background slides in, that completion
     * slides the side panel out, and that completion plays the start sound and slides the progress
     * panel. Each action returns true, so it runs once. Nothing happens unless hudPanel reports
     * state 4.
     */
    public void playIntro() {
        if (hudPanel.getState() == 4) {
            hudBackground.slideIn(new Action() {
                @Override
                public boolean act(float delta) {
                    hudPanel.slideOut(new Action() {
                        @Override
                        public boolean act(float delta) {
                            Resources.playSound(GameEvent.LEVEL_START);
                            progressHud.slideOut();
                            return true;
                        }
                    });
                    return true;
                }
            });
        }
    }

    public void showHud() {
        hudBackground.show();
        hudPanel.hideOffscreen();
        progressHud.hideBelow();
    }

    public void hideHud() {
        hudBackground.hide();
        hudPanel.resetPosition();
        progressHud.reset();
    }

    private void initButtons() {
        backButton = rootWidget.getWidget("back_bttn");
        backButton.makeClickable();
        backButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                openMainMenu();
            }
        });

        helpButton = rootWidget.getWidget("help_bttn");
        helpButton.makeClickable();
        helpButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Resources.playSound(GameEvent.CLICK_BUTTON);
                getGame().getScreenManager().pushScreen(new HelpScreen(getGame()), ScreenManager.ScreenLayer.OVERLAY, true);
            }
        });

        Widget zoomInBttn = rootWidget.getWidget("zoom_in_bttn");
        zoomInBttn.makeClickable();
        zoomInBttn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Resources.playSound(GameEvent.CLICK_BUTTON);
                zoomBy(1);
            }
        });

        Widget zoomOutBttn = rootWidget.getWidget("zoom_out_bttn");
        zoomOutBttn.makeClickable();
        zoomOutBttn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Resources.playSound(GameEvent.CLICK_BUTTON);
                zoomBy(-1);
            }
        });

        Widget hintBttn = rootWidget.getWidget("hint_bttn");
        hintBttn.makeClickable();
        hintBttn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Resources.playSound(GameEvent.CLICK_BUTTON);
                showHint();
            }
        });

        countText = hintBttn.getLabel("count_txt");


        Widget soundBttn = rootWidget.getWidget("sound_bttn");
        soundBttn.makeClickable();
        soundBttn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Resources.playSound(GameEvent.CLICK_BUTTON);
                toggleSound();
            }
        });

        statusIcon = soundBttn.getWidget("status");

        Widget skipBttn = rootWidget.getWidget("skip_bttn");
        skipBttn.makeClickable();
        skipBttn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Resources.playSound(GameEvent.CLICK_BUTTON);

                skipLevel();
            }
        });


        powerContainer = rootWidget.getWidget("power_container");
        // The centred origin makes the scale pulse in showPowerEarned and the shake in
        // applyPenalty pivot about the middle of the power counter.
        powerContainer.getActor().setOrigin(Align.center);
        powerText = powerContainer.getLabel("mm_power_txt");
        progressWidget = rootWidget.getWidget("progress");
        progressText = progressWidget.getLabel("progress_txt");
        Widget authorNameBttn = rootWidget.getWidget("author_name");
        authorNameBttn.makeClickable();
        authorNameBttn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                openAuthorLink();
            }
        });

        copyrightText = rootWidget.getLabel("copyright_txt");
        levelProgressText = rootWidget.getLabel("level_progress_txt");
    }

    /**
     * Opens the current level's author link through the game's prefs; a level without a link only
     * plays the click sound.
     */
    private void openAuthorLink() {
        Resources.playSound(GameEvent.CLICK_BUTTON);
        String link = getRound().getLevel().getAuthorLink();
        if (link != null) {
            getGame().getPrefs().openUrl(link);
        }
    }


    private void toggleSound() {
        game.toggleSound();
        updateSoundStatus();
    }


    /**
     * Asks the player to pay the controller's skip price, passing along a runnable that hides any
     * hint mark still showing.
     */
    private void skipLevel() {
        askSkipLevel(getLevelController().getSkipPrice(), getLevelController().getString("postpone_level"), "Skip Level", new Runnable() {
            @Override
            public void run() {
                hideHintMark();
            }
        });
    }

    private void updatePowerLabel() {
        powerText.setText(getLevelController().getPowerCount() + "");
    }

    /**
     * Shows found over total, for example "3 / 7".
     */
    private void updateFoundCount() {
        if (getRound() != null) {
            progressText.setText(getRound().getLevel().getFoundCount() + " / " + getRound().getLevel().getCount());
        }
    }

    private void updateHintCost() {
        countText.setText(getLevelController().getHintCost() + "");
    }

    private void updateSoundStatus() {
        statusIcon.setState(game.isSoundOn() ? 0 : 1);
    }

    private void updateCopyright() {
        if (getRound() != null) {
            copyrightText.setText(getLevelController().getString("copyright_sign") + " " + getRound().getLevel().getAuthor());
        }
    }

    /**
     * Shows pack and round as 1-based numbers: pack index 0 and round index 4 give the
     * level_number string followed by "1-5".
     */
    private void updateLevelProgress() {
        if (getRound() != null) {
            levelProgressText.setText(getLevelController().getString("level_number") + " " + (getLevelController().getPackIndex(getLevelController().getLevelPackId()) + 1)
                    + "-" + (getRound().getIdx() + 1));
        }
    }

    private void refreshHud() {
        updatePowerLabel();
        updateFoundCount();
        updateHintCost();
        updateSoundStatus();
        updateCopyright();
        updateLevelProgress();
    }


    /**
     * Builds the layer trees for a newly loaded round. Each image is sized to its widget, not its
     * texture, so the picture is stretched to fill it. The corners are converted to stage space
     * only after the layers are attached to topActor and bottomActor, because
     * localToStageCoordinates walks the parent chain. The resulting rectangles become both the
     * clip rects and the reference area for every bounds check.
     */
    private void setupImages(Image aImageBg, Image aImageDiff) {
        float widgetWidth = topWidget.getWidth();
        float widgetHeight = topWidget.getHeight();
        float diffWidgetWidth = bottomWidget.getWidth();
        float diffWidgetHeight = bottomWidget.getHeight();


        imageWidth = aImageBg.getWidth();
        imageHeight = aImageBg.getHeight();
        Logger.getInstance().debug("GameScreen: img: " + imageWidth + " " + imageHeight);

        topImage = new BoundImage();
        bottomImage = new BoundImage();
        bottomDiffImage = new BoundImage();
        topImage.setBounds(0, 0, widgetWidth, widgetHeight);
        bottomImage.setBounds(0, 0, diffWidgetWidth, diffWidgetHeight);
        bottomDiffImage.setBounds(0, 0, diffWidgetWidth, diffWidgetHeight);
        topImage.setOrigin(widgetWidth / 2f, widgetHeight / 2f);
        bottomImage.setOrigin(diffWidgetWidth / 2f, diffWidgetHeight / 2f);
        bottomDiffImage.setOrigin(diffWidgetWidth / 2f, diffWidgetHeight / 2f);
        topImage.setDrawable(aImageBg.getDrawable());
        bottomImage.setDrawable(aImageBg.getDrawable());
        bottomDiffImage.setDrawable(aImageDiff.getDrawable());

        topLayer = new ClipGroup();
        topLayer.setBounds(0, 0, widgetWidth, widgetHeight);
        topLayer.setOrigin(widgetWidth / 2f, widgetHeight / 2f);
        topLayer.addActor(topImage);

        bottomLayer = new ClipGroup();
        bottomLayer.setBounds(0, 0, diffWidgetWidth, diffWidgetHeight);
        bottomLayer.setOrigin(diffWidgetWidth / 2f, diffWidgetHeight / 2f);
        bottomLayer.addActor(bottomImage);
        bottomLayer.addActor(bottomDiffImage);

        ((Group) topActor).addActor(topLayer);
        ((Group) bottomActor).addActor(bottomLayer);


        imageTopBounds = new Rectangle(0, 0, widgetWidth, widgetHeight);
        Logger.getInstance().debug("GameScreen: imageTopBounds: " + imageTopBounds);
        imageBottomBounds = new Rectangle(0, 0, diffWidgetWidth, diffWidgetHeight);
        Logger.getInstance().debug("GameScreen: imageBottomBounds: " + imageBottomBounds);

        tmpVector.set(topImage.getX(), topImage.getY());
        topImage.localToStageCoordinates(tmpVector);
        initialRectTop.setX(tmpVector.x);
        initialRectTop.setY(tmpVector.y);

        tmpVector.set(topImage.getX() + topImage.getWidth(), topImage.getY() + topImage.getHeight());
        topImage.localToStageCoordinates(tmpVector);
        initialRectTop.setWidth(tmpVector.x - initialRectTop.getX());
        initialRectTop.setHeight(tmpVector.y - initialRectTop.getY());


        Logger.getInstance().debug("GameScreen: initialRectTop: " + initialRectTop);

        tmpVector.set(bottomImage.getX(), bottomImage.getY());
        bottomImage.localToStageCoordinates(tmpVector);
        initialRectBottom.setX(tmpVector.x);
        initialRectBottom.setY(tmpVector.y);

        tmpVector.set(bottomImage.getX() + bottomImage.getWidth(), bottomImage.getY() + bottomImage.getHeight());
        bottomImage.localToStageCoordinates(tmpVector);
        initialRectBottom.setWidth(tmpVector.x - initialRectBottom.getX());
        initialRectBottom.setHeight(tmpVector.y - initialRectBottom.getY());

        Logger.getInstance().debug("GameScreen: initialRectBottom: " + initialRectBottom);

        topLayer.setClipRect(initialRectTop);
        bottomLayer.setClipRect(initialRectBottom);

        // onTap divides by these factors to get image pixels, while showHint and markFoundItem
        // multiply by them to place marks.
        stretchX = imageTopBounds.getWidth() / imageWidth;
        stretchY = imageTopBounds.getHeight() / imageHeight;

        Logger.getInstance().debug("GameScreen: stretchCoeffByX: " + stretchX + " stretchCoeffByY: " + stretchY);
    }

    /**
     * Picks a random unfound item by shuffling and taking the first. It asks the player to pay the
     * hint cost only when such an item exists and the hint mark was created. The runnable handed
     * to askUsePower resets zoom to 1, positions the mark on the item and animates it.
     */
    public void showHint() {
        if (hintMark == null) {
            initHintMark();
        }

        List<LevelItem> leftItems = new ArrayList();

        for (LevelItem item : getRound().getLevel().getItems()) {
            if (!item.isFound()) {
                leftItems.add(item);
            }
        }

        if (!leftItems.isEmpty() && hintMark != null) {
            Collections.shuffle(leftItems);

            final LevelItem target = leftItems.get(0);
            askUsePower(getLevelController().getHintCost(), getLevelController().getString("show_area"), "Show Area", new Runnable() {
                @Override
                public void run() {
                    Resources.playSound(GameEvent.HINT);
                    setZoom(1f);
                    //in libgdx left bottom coord is zero point (0,0)
                    float itemX = target.getX() * stretchX;
                    // Image y counts down from the top while layer y counts up, so y is flipped
                    // against imageHeight before stretching. With imageHeight 800, stretchY 0.5
                    // and item y 100, the layer y is (800 - 100) * 0.5 = 350.
                    float itemY = Math.abs(target.getY() - imageHeight) * stretchY;
                    tmpVector.set(itemX, itemY);
                    // Converts from topLayer space, including its current position and scale, into
                    // rootWidget space where hintMark lives, then centres the mark on that point.
                    topLayer.localToAscendantCoordinates(rootWidget.getActor(), tmpVector);
                    hintMark.getActor().setPosition(tmpVector.x - hintMark.getWidth() / 2, tmpVector.y - hintMark.getHeight() / 2);
                    hintMark.setVisible(true);
                    hintMark.getActor().clearActions();
                    // Fades in over 0.3 s while turning -360 degrees in 3 s, then fades out in 0.3
                    // s while turning a further -36 degrees (360 divided by 3 / 0.3 = 10). This
                    // keeps the same 120 degrees per second, and hintHideListener hides the mark
                    // at the end.
                    hintMark.getActor().addAction(Actions.sequence(
                            Actions.alpha(0.0F),
                            Actions.parallel(Actions.fadeIn(0.3F), Actions.rotateBy(-360, 3.0F)),
                            Actions.parallel(Actions.fadeOut(0.3F), Actions.rotateBy((int) (-360 / (3.0F / 0.3F)), 0.3F)),
                            hintHideListener
                    ));
                    updatePowerLabel();
                }
            });
        }
    }

    /**
     * Clamps the target to 1.0–2.6 and scales both layers about their centred origins; a target
     * equal to the current zoom does nothing. At exactly 1.0 the layers snap back to their home
     * position. Otherwise, if the top image no longer covers initialRectTop, one shift per axis
     * closes the gaps flagged by isOutOfBounds. If a gap remains after that shift, the shift and
     * scale are undone and zoom returns to its previous value.
     */
    private void setZoom(float pToZoom) {
        if (pToZoom != zoom) {
            float prevZoom = zoom;
            zoom = Math.min(Math.max(pToZoom, 1.0f), 2.6f); // clamp zoom
            Logger.getInstance().debug("GameScreen: toZoom: wasZoom:" + prevZoom + " expectedZoom:" + pToZoom + " zoom:" + zoom);


            topLayer.setScale(zoom);
            bottomLayer.setScale(zoom);
            if (zoom == 1.0f) {
                topLayer.setX(imageTopBounds.getX());
                topLayer.setY(imageTopBounds.getY());
                bottomLayer.setX(imageBottomBounds.getX());
                bottomLayer.setY(imageBottomBounds.getY());
            } else {
                if (isOutOfBounds()) {
                    float dx = 0;
                    float dy = 0;
                    // The left gap is checked before the right, and the bottom before the top. For
                    // example, if the image's left edge sits at stage x 110 and the clip starts at
                    // 100, dx is 10 and both layers move 10 to the left.
                    if (clipFlags[0] == 1) {
                        tmpVector.set(topImage.getX(), topImage.getY());
                        topImage.localToStageCoordinates(tmpVector);
                        dx = tmpVector.x - initialRectTop.getX();
                    } else if (clipFlags[2] == 1) {
                        tmpVector.set(topImage.getX() + topImage.getWidth(), topImage.getY());
                        topImage.localToStageCoordinates(tmpVector);
                        dx = tmpVector.x - (initialRectTop.getX() + initialRectTop.getWidth());
                    }
                    if (clipFlags[1] == 1) {
                        tmpVector.set(topImage.getX(), topImage.getY());
                        topImage.localToStageCoordinates(tmpVector);
                        dy = tmpVector.y - initialRectTop.getY();
                    } else if (clipFlags[3] == 1) {
                        tmpVector.set(topImage.getX(), topImage.getY() + topImage.getHeight());
                        topImage.localToStageCoordinates(tmpVector);
                        dy = tmpVector.y - (initialRectTop.getY() + initialRectTop.getHeight());
                    }

                    topLayer.moveBy(-dx, -dy);
                    bottomLayer.moveBy(-dx, -dy);
                    // If a gap remains after the single shift, both layers move back by the same
                    // dx and dy and take the previous scale again.
                    boolean isBusted = isOutOfBounds();
                    if (isBusted) {
                        Logger.getInstance().warn("GameScreen: !!!!!!!!!!!!!!!!!!!checkStop zoom");
                        zoom = prevZoom;
                        topLayer.moveBy(dx, dy);
                        topLayer.setScale(zoom);
                        bottomLayer.moveBy(dx, dy);
                        bottomLayer.setScale(zoom);
                    }
                }
            }
            clampClipBounds();
        }
    }

    void clampClipBounds() {
    }

    /**
     * Creates the big mark inside rootWidget rather than in a picture layer, so the layers'
     * clipping and scale do not apply to it. The centred origin makes the hint spin about its
     * middle.
     */
    public void initHintMark() {
        hintHideListener = new Action() {
            @Override
            public boolean act(float delta) {
                hintMark.setVisible(false);
                return true;
            }
        };

        hintMark = WidgetFactory.create("mark_big", 0);
        hintMark.getActor().setPosition(0, 0);
        hintMark.getActor().setOrigin(Align.center);
        ((Group) rootWidget.getActor()).addActor(hintMark.getActor());
        hintMark.setVisible(false);
    }


    @Override
    public float getMaxZoom() {
        return MAX_ZOOM;
    }

    public GameConfig getLevelController() {
        return getGame().getHost();
    }

    /**
     * Tests the click against each zone circle of each unfound item. Among items with a zone that
     * contains the click, it returns the one whose own x and y lie nearest; for example, with
     * overlapping zones of items 20 and 35 pixels away, the first wins. Any exception while
     * reading items is logged and yields null, which onTap treats as a miss.
     */
    private LevelItem findItemAt(Level aLevel, ClickInfo aClickInfo) {
        LevelItem item = null;
        try {

            float bestDist = Float.MAX_VALUE;

            Iterator<LevelItem> it = aLevel.getItems().iterator();
            while (it.hasNext()) {
                LevelItem levelItem = it.next();

                if (levelItem.isFound()) {
                    continue;
                }

                for (LevelItemZone z : levelItem.getZones()) {
                    if (isInsideCircle(aClickInfo, z.getX(), z.getY(), z.getR())) {
                        float dist = distanceTo(aClickInfo, levelItem.getX(), levelItem.getY());
                        if (dist < bestDist) {
                            bestDist = dist;
                            item = levelItem;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error("pixel is out of image clickInfo:" + aClickInfo + " e: " + e, e);
            item = null;
        }
        return item;
    }

    /**
     * A point on the circle's edge counts as inside. Distances are in image pixels, because
     * ClickInfo holds image coordinates.
     */
    private static boolean isInsideCircle(ClickInfo p, float aCx, float aCy, float aCr) {
        return distanceTo(p, aCx, aCy) <= aCr;
    }

    private static float distanceTo(ClickInfo p, float aCx, float aCy) {
        return (float) Math.sqrt((p.x - aCx) * (p.x - aCx) + (p.y - aCy) * (p.y - aCy));
    }

    /**
     * Does nothing while hintMark is still null. Clearing the actions also drops the pending
     * hintHideListener, so the mark is hidden here instead.
     */
    public void hideHintMark() {
        if (hintMark != null) {
            hintMark.getActor().clearActions();
            hintMark.setVisible(false);
        }
    }

    /**
     * Handles taps only while this screen is on top and the round is neither finished nor skipped.
     * A layer matches when the tap lies inside its stage-space clip rect and, once converted to
     * that layer's local space, inside the image bounds. The top layer is tried first, and the
     * bottom only when the top does not match. Always returns false.
     */
    @Override
    public boolean onTap(float x, float y, int count, int button) {
        if (getGame().getScreenManager().isTop(this) && !getRound().isFinishedOrSkipped()) {
            // do not process input when another screen is shown on top or the round is finished
            // first check if input is in clip region
            Boolean top = null; // in top layer 'false' means in bottom layer and 'null' means not in layers at all

            tmpVector.set(x, y);
            // Converting from screen to parent space and then to stage gives a stage point,
            // matching the coordinates in which setupImages stored the clip rect.
            topLayer.getParent().screenToLocalCoordinates(tmpVector);
            topLayer.getParent().localToStageCoordinates(tmpVector);
            Rectangle topClipRect = topLayer.getClipRect();
            if (topClipRect.contains(tmpVector)) { // check event in clip rect first
                tmpVector.set(x, y); // restoring coordinate, it was changed by the conversion above
                topLayer.screenToLocalCoordinates(tmpVector);
                // Ok. Click is inside clip rect. but if image is zoomed and bounds are moved outside
                // then it does not fit into image area
                if (imageTopBounds.contains(tmpVector)) {
                    // good. we can do analysis
                    top = true;
                }
            }

            if (top == null) {
                tmpVector.set(x, y);
                bottomLayer.getParent().screenToLocalCoordinates(tmpVector);
                bottomLayer.getParent().localToStageCoordinates(tmpVector);
                Rectangle bottomClipRect = bottomLayer.getClipRect();
                if (bottomClipRect.contains(tmpVector)) {
                    tmpVector.set(x, y);
                    bottomLayer.screenToLocalCoordinates(tmpVector);
                    if (imageBottomBounds.contains(tmpVector)) {
                        top = false;
                    }
                }
            }



            if (top != null) {
                // tmpVector still holds the local point from the last layer conversion above.
                // Dividing by the stretch gives image pixels, and y is flipped to count from the
                // top: with stretch 0.5 and bounds height 400, local (100, 350) becomes image
                // (200, 100).
                ClickInfo clickInfo = new ClickInfo((int) (tmpVector.x / stretchX), (int) (Math.abs(tmpVector.y - imageTopBounds.getHeight()) / stretchY), stretchX, stretchY);
                LevelItem clickedLevelItem = findItemAt(getRound().getLevel(), clickInfo);
                if (clickedLevelItem != null) {
                    Logger.getInstance().debug("GameScreen: clickedLevelItem: " + clickedLevelItem);
                    Resources.playSound(GameEvent.ITEM_FOUND);
                    clickTimes.clear(); // in case when difference found remove info about bad clicks


                    // The item is marked in the level and, by its index, in the round's saved
                    // data, which startRound reads to restore it. Marking the round finished here
                    // makes the guard above ignore any later taps.
                    clickedLevelItem.setFound(true);
                    updateFoundCount();
                    hideHintMark();
                    markFoundItem(clickedLevelItem);
                    getRound().getLevelSD().setDifferenceFound(clickedLevelItem.getIdx());

                    if (getRound().getLevel().isAllItemsFound()) {  // yep. everything is found. this round is finished
                        getRound().setFinishedOrSkipped(true);
                    }
                    showPowerEarned(x, y);
                } else {
                    Resources.playSound(GameEvent.CLICK_WRONG);
                    // The queue keeps only the three newest miss times. If the oldest of the three
                    // is under 2000 ms old, the two oldest are removed and a penalty applied, so
                    // the next penalty needs two more quick misses. For example, misses at 0, 800
                    // and 1500 ms give 1500 < 2000, so a penalty is applied and the queue keeps
                    // only 1500.
                    Long nowInMillis = System.currentTimeMillis();
                    clickTimes.add(nowInMillis);
                    while (clickTimes.size() > 3) {
                        clickTimes.poll();
                    }

                    if (clickTimes.size() == 3 && (nowInMillis - clickTimes.peek() < TOUCH_SEC_MAX_DELAY * 1000)) {
                        if (clickTimes.poll() != null) {
                            clickTimes.poll();
                        }

                        applyPenalty(x, y);
                    }
                }
            }
        }
        return false;
    }

    /**
     * The reward is GameConstants.rewardWeights at index foundCount - 1; the item is already
     * marked found, so the first find reads index 0. A count outside the array is caught and
     * awards 0. Power changes at once, but the label updates only when the flying widget reaches
     * powerContainer after 1.5 s. A 0.2 s grow and 0.2 s shrink pulse follows, and
     * checkRoundFinished runs after it.
     */
    private void showPowerEarned(float x, float y) {
        int powerEarned;
        try {
            powerEarned = GameConstants.rewardWeights[getRound().getLevel().getFoundCount() - 1];
        } catch (Exception e) {
            powerEarned = 0;
            Logger.getInstance().error("cannot define powerEarned foundCount:" + getRound().getLevel().getFoundCount() + " e:" + e, e);
        }
        getLevelController().changePower(powerEarned);

        tmpVector.set(x, y);
        // Screen coordinates are converted to rootWidget space, where both floating power widgets
        // live.
        rootWidget.getActor().screenToLocalCoordinates(tmpVector);
        earnedPowerWidget.setVisible(true);
        earnedPowerWidget.getActor().clearActions();
        earnedPowerWidget.getActor().setPosition(tmpVector.x, tmpVector.y);

        earnedPowerWidget.getLabel("mm_power_txt").setText(" " + powerEarned);
        earnedPowerWidget.getActor().addAction(
                Actions.sequence(
                        Actions.moveTo(powerContainer.getActor().getX(), powerContainer.getActor().getY(), 1.5f, Interpolation.exp10In),
                        new Action() {
                            @Override
                            public boolean act(float delta) {
                                earnedPowerWidget.setVisible(false);
                                updatePowerLabel();

                                powerContainer.getActor().clearActions();
                                powerContainer.getActor().setScale(1);
                                powerContainer.getActor().setRotation(0);
                                powerContainer.getActor().addAction(Actions.sequence(
                                        Actions.scaleBy(0.2f, 0.2f, 0.2f, Interpolation.exp5Out),
                                        Actions.scaleBy(-0.2f, -0.2f, 0.2f, Interpolation.exp5In),
                                        new Action() {
                                            @Override
                                            public boolean act(float delta) {
                                                checkRoundFinished();
                                                return true;
                                            }
                                        }
                                ));
                                return true;
                            }
                        }
                )
        );
    }

    /**
     * Charges 5 power and shows nothing when changePower returns false. The first penalty ever
     * sets a flag in common storage, saves it immediately and shows a dialog that runs the
     * animation as its callback; later penalties animate at once. The counter shakes +25, -50 and
     * +25 degrees over 0.4 s, ending at its starting angle, while the penalty widget flies from
     * the counter to the tap point.
     */
    private void applyPenalty(final float x, final float y) {
        Logger.getInstance().debug("doPenalty");
        if (getLevelController().changePower(-5)) {
            Runnable penaltyRunnable = new Runnable() {
                @Override
                public void run() {
                    Resources.playSound(GameEvent.CLICK_PENALTY);
                    powerContainer.getActor().clearActions();
                    powerContainer.getActor().setRotation(0);
                    powerContainer.getActor().setScale(1);
                    powerContainer.getActor().addAction(Actions.sequence(
                            Actions.rotateBy(25.0F, 0.1f, Interpolation.linear),
                            Actions.rotateBy(-25.0F * 2.0F, 2.0F * 0.1f, Interpolation.linear),
                            Actions.rotateBy(25.0F, 0.1f, Interpolation.linear))
                    );
                    updatePowerLabel();

                    tmpVector.set(x, y);
                    rootWidget.getActor().screenToLocalCoordinates(tmpVector);
                    penaltyWidget.setVisible(true);
                    penaltyWidget.getActor().clearActions();
                    penaltyWidget.getActor().setPosition(powerContainer.getActor().getX(), powerContainer.getActor().getY());
                    // This text matches the amount spent through changePower above.
                    penaltyWidget.getLabel("mm_power_txt").setText(" 5");
                    penaltyWidget.getActor().addAction(
                            Actions.sequence(
                                    Actions.moveTo(tmpVector.x, tmpVector.y, 1.5f, Interpolation.exp10Out),
                                    new Action() {
                                        @Override
                                        public boolean act(float delta) {
                                            penaltyWidget.setVisible(false);
                                            penaltyWidget.getActor().clearActions();
                                            return true;
                                        }
                                    }
                            )
                    );
                }
            };

            if (!Resources.commonStorage.getSto().isBadClicksNotified()) { //notify of penalty about bad click penalty occurrence (for first time only)
                Resources.commonStorage.getSto().setBadClicksNotified(true);
                getGame().getStorage().save(Resources.commonStorage, true);
                getLevelController().getDialogs().showMessage(getLevelController().getString("bad_clicks"), getLevelController().getString("bad_clicks_penalty"), penaltyRunnable, getLevelController().getString("ok"));
            } else {
                penaltyRunnable.run();
            }
        }
    }

    /**
     * Chooses the mark from the first zone's radius: 42 picks mark_small, 120 picks mark_big and
     * any other radius mark_middle. An item with no zones throws at get(0). Two identical marks go
     * into the top and bottom layers at the item's layer position, using the same y flip as
     * showHint, so they zoom and pan with the pictures.
     */
    public void markFoundItem(LevelItem aLevelItem) {
        String position = "mark_middle";
        if (aLevelItem.getZones().get(0).getR() == 42) {
            position = "mark_small";
        }
        if (aLevelItem.getZones().get(0).getR() == 120) {
            position = "mark_big";
        }
        Widget mark = WidgetFactory.create(position, 0);
        float markX = aLevelItem.getX() * stretchX - mark.getWidth() / 2;
        float markY = Math.abs(aLevelItem.getY() - imageHeight) * stretchY - mark.getHeight() / 2;
        mark.getActor().setPosition(markX, markY);
        mark.getActor().setOrigin(Align.center);
        mark.getActor().setScaleX(markScale);
        topLayer.addActor(mark.getActor());

        Widget mark2 = WidgetFactory.create(position, 0);
        mark2.getActor().setPosition(markX, markY);
        mark2.getActor().setOrigin(Align.center);
        mark2.getActor().setScaleX(markScale);
        bottomLayer.addActor(mark2.getActor());
    }

    /**
     * Removes the previous round's marks and detaches both layers, loads the two textures,
     * rebuilds the layers through setupImages and restores found state by item index, adding a
     * mark for each found item. Built-in rounds load from the internal data/packs folder, under a
     * subfolder named after the pack id when it is not null. External rounds load from absolute
     * paths inside the round's pack directory. Old textures are disposed only after their layers
     * are detached.
     */
    @Override
    protected void startRound(int idx, Round<Level, LevelSD> pRound, boolean aSave) {
        // Marks from the previous round are removed, and then its layers, which setupImages
        // builds anew.
        if (topLayer != null) {
            for (Actor a : topLayer.getChildren()) {
                if (!(a instanceof BoundImage)) {
                    topLayer.removeActor(a);
                }
            }
            topLayer.remove();
        }
        if (bottomLayer != null) {
            for (Actor a : bottomLayer.getChildren()) {
                if (!(a instanceof BoundImage)) {
                    bottomLayer.removeActor(a);
                }
            }
            bottomLayer.remove();
        }
        String levelPackId = getLevelController().getLevelPackId();
        FileHandle handleImageBg;
        FileHandle handleImageDiff;
        if (!pRound.isExternal()) {
            handleImageBg = Gdx.files.internal("data/packs/" + (levelPackId != null ? levelPackId + '/' : "") + pRound.getLevel().getBg());
            handleImageDiff = Gdx.files.internal("data/packs/" + (levelPackId != null ? levelPackId + '/' : "") + pRound.getLevel().getDiff());
        } else {
            handleImageBg = Gdx.files.absolute(pRound.getLevelPackDir().getPath() + File.separator + pRound.getLevel().getBg());
            handleImageDiff = Gdx.files.absolute(pRound.getLevelPackDir().getPath() + File.separator + pRound.getLevel().getDiff());
        }
        Logger.getInstance().debug("newRound imageUriBg:" + handleImageBg);
        if (bgTexture != null) {
            bgTexture.dispose();
            diffTexture.dispose();
        }
        bgTexture = new Texture(handleImageBg);
        diffTexture = new Texture(handleImageDiff);
        setupImages(new Image(bgTexture), new Image(diffTexture));
        LevelSD levelSD = getRound().getLevelSD();
        int i = 0;
        for (LevelItem levelItem : getRound().getLevel().getItems()) {
            boolean found = levelSD.isDifferenceFound(i);
            levelItem.init(i, found);
            if (found) {
                markFoundItem(levelItem);
            }
            i++;
        }
        refreshHud();
    }

    /**
     * Records the drag start and pins savedZoom, so a pinch beginning with this touch scales
     * relative to the zoom at touch down.
     */
    @Override
    public boolean onTouchDown(int screenX, int screenY, int pointer, int button) {
        // touch down means we should start dragging
        lastTouchX = screenX;
        lastTouchY = screenY;
        savedZoom = zoom;
        return false;
    }

    @Override
    public boolean onTouchUp(int screenX, int screenY, int pointer, int button) {
        // touch up means we should stop dragging.
        lastTouchX = -1;
        lastTouchY = -1;
        savedZoom = zoom;
        return false;
    }

    /**
     * Scales savedZoom by the finger-distance ratio, so repeated calls during one pinch do not
     * compound. With savedZoom 1.5 and fingers spreading from 200 to 300 pixels the target is
     * 2.25, which setZoom then clamps.
     */
    @Override
    public boolean onZoom(float initialDistance, float distance) {
        float prevZoom = savedZoom;
        float toZoom = distance / initialDistance * prevZoom;
        setZoom(toZoom);
        return false;
    }

    /**
     * Steps by 0.5333333 within the 1.0–2.6 range, so three steps span it. At a limit the target
     * stays at the current zoom and setZoom does nothing, and any overshoot is clamped by setZoom.
     * An amount of 0 changes nothing. Always returns true.
     */
    @Override
    public boolean zoomBy(int amount) {
        float toZoom = zoom;
        if (amount > 0 && zoom < 2.6f) {
            toZoom += 0.5333333f;
        }

        if (amount < 0 && zoom > 1.0f) {
            toZoom -= 0.5333333f;
        }
        setZoom(toZoom);
        return true;
    }

    /**
     * Moves both layers by the drag delta scaled to design units, handling x and then y
     * separately; screen y grows downward, hence the sign flip. After each axis, a gap left by the
     * top image is closed by one shift. If a gap still remains, that axis's shift and delta are
     * both undone, so the axis does not move for this event. At zoom 1 the image exactly fills the
     * clip rect, so any drag is pulled straight back.
     */
    @Override
    public boolean onDrag(int screenX, int screenY, int pointer) {
        // -1 means no touch is in progress
        if (lastTouchX == -1) {
            return true;
        }
        float dx = (screenX - lastTouchX);
        dx *= ScreenMetrics.getInstance().getWidthScale();
        float dy = -(screenY - lastTouchY);
        dy *= ScreenMetrics.getInstance().getHeightScale();
        lastTouchX = screenX;
        lastTouchY = screenY;
        topLayer.moveBy(dx, 0);
        bottomLayer.moveBy(dx, 0);
        float deltaTopDx = 0;
        float deltaTopDy = 0;
        if (isOutOfBounds()) {
            deltaTopDx = 0;
            if (clipFlags[0] == 1) {
                tmpVector.set(topImage.getX(), topImage.getY());
                topImage.localToStageCoordinates(tmpVector);
                deltaTopDx = tmpVector.x - initialRectTop.getX();
            } else if (clipFlags[2] == 1) {
                tmpVector.set(topImage.getX() + topImage.getWidth(), topImage.getY());
                topImage.localToStageCoordinates(tmpVector);
                deltaTopDx = tmpVector.x - (initialRectTop.getX() + initialRectTop.getWidth());
            }
            topLayer.moveBy(-deltaTopDx, 0);
            bottomLayer.moveBy(-deltaTopDx, 0);
            // check if it is fine. if not. revert to previous value for x
            boolean isBusted = isOutOfBounds();
            if (isBusted) {
                Logger.getInstance().warn("GameScreen: !!!!!!!!!!!!!!!!!!!checkStop lerpX");
                topLayer.moveBy(deltaTopDx, 0);
                topLayer.moveBy(-dx, 0);
                bottomLayer.moveBy(deltaTopDx, 0);
                bottomLayer.moveBy(-dx, 0);
            } else {
                Logger.getInstance().debug("GameScreen: lerpX dx:" + deltaTopDx);
            }
        }


        topLayer.moveBy(0, dy);
        bottomLayer.moveBy(0, dy);
        if (isOutOfBounds()) {
            deltaTopDy = 0;
            if (clipFlags[1] == 1) {
                tmpVector.set(topImage.getX(), topImage.getY());
                topImage.localToStageCoordinates(tmpVector);
                deltaTopDy = tmpVector.y - initialRectTop.getY();
            } else if (clipFlags[3] == 1) {
                tmpVector.set(topImage.getX(), topImage.getY() + topImage.getHeight());
                topImage.localToStageCoordinates(tmpVector);
                deltaTopDy = tmpVector.y - (initialRectTop.getY() + initialRectTop.getHeight());
            }
            topLayer.moveBy(0, -deltaTopDy);
            bottomLayer.moveBy(0, -deltaTopDy);
            // check if it is fine. if not. revert to previous value for y
            boolean isBusted = isOutOfBounds();
            if (isBusted) {
                Logger.getInstance().warn("GameScreen: !!!!!!!!!!!!!!!!!!!checkStop lerpY");
                topLayer.moveBy(0, deltaTopDy);
                topLayer.moveBy(0, -dy);
                bottomLayer.moveBy(0, deltaTopDy);
                bottomLayer.moveBy(0, -dy);
            } else {
                Logger.getInstance().debug("GameScreen: lerpX dy:" + deltaTopDy);
            }
        }
        clampClipBounds();

        return true;
    }

    /**
     * True when all four edges of inner lie within outer, with edges included, so equal rectangles
     * count as contained.
     */
    public static boolean rectContains(Rectangle outer, Rectangle inner) {
        float innerX1 = inner.x;
        float innerX2 = innerX1 + inner.width;
        float innerY1 = inner.y;
        float innerY2 = innerY1 + inner.height;

        return innerX1 >= outer.x && innerX1 <= (outer.x + outer.width) &&
                innerX2 >= outer.x && innerX2 <= (outer.x + outer.width) &&
                innerY1 >= outer.y && innerY1 <= (outer.y + outer.height) &&
                innerY2 >= outer.y && innerY2 <= (outer.y + outer.height);
    }

    /**
     * Compares the top image's current stage-space rectangle with initialRectTop. When the image
     * no longer covers it, it sets clipFlags for each side showing a gap and returns true.
     * Otherwise it returns false and leaves clipFlags untouched, so callers read the flags only
     * after a true result. Only the top image is measured, and the bottom layer always moves by
     * the same amounts.
     */
    boolean isOutOfBounds() {
        boolean result = true;
        tmpVector.set(topImage.getX(), topImage.getY());
        topImage.localToStageCoordinates(tmpVector);
        tmpRect.setX(tmpVector.x);
        tmpRect.setY(tmpVector.y);

        tmpVector.set(topImage.getX() + topImage.getWidth(), topImage.getY() + topImage.getHeight());
        topImage.localToStageCoordinates(tmpVector);
        tmpRect.setWidth(tmpVector.x - tmpRect.getX());
        tmpRect.setHeight(tmpVector.y - tmpRect.getY());

        if (!rectContains(tmpRect, initialRectTop)) {
            // A left flag of 1 means the image's left edge has moved right of the clip's left
            // edge, leaving a gap on that side; the other three flags follow the same rule for
            // their own sides.
            clipFlags[0] = tmpRect.getX() > initialRectTop.getX() ? 1 : 0; // left clipped
            clipFlags[1] = tmpRect.getY() > initialRectTop.getY() ? 1 : 0; // bottom clipped
            clipFlags[2] = tmpRect.getX() + tmpRect.getWidth() < (initialRectTop.getX() + initialRectTop.getWidth()) ? 1 : 0; //right clipped
            clipFlags[3] = tmpRect.getY() + tmpRect.getHeight() < (initialRectTop.getY() + initialRectTop.getHeight()) ? 1 : 0; //top clipped
            String s = "";
            for (int i : clipFlags) {
                s += i;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Returns false and does no panning; dragging is handled in onDrag.
     */
    @Override
    public boolean onPan(float x, float y, float deltaX, float deltaY) {
        return false;
    }


    /**
     * Replaces this screen with a new levels screen, using the right-side transition.
     */
    @Override
    public void openMainMenu() {
        super.openMainMenu();
        Resources.playSound(GameEvent.CLICK_BUTTON);
        game.getScreenManager().showScreen(
                new LevelsScreen(game),
                ScreenManager.ScreenLayer.REGULAR, ScreenManager.TransitionType.TRANSITION_RIGHT);
    }


    /**
     * Cancels the power fly-in and penalty animations and returns the counter to scale 1 and angle
     * 0, so an interrupted pulse or shake does not leave it distorted.
     */
    private void resetAnimations() {
        earnedPowerWidget.setVisible(false);
        earnedPowerWidget.getActor().clearActions();
        penaltyWidget.setVisible(false);
        penaltyWidget.getActor().clearActions();
        powerContainer.getActor().clearActions();
        powerContainer.getActor().setScale(1);
        powerContainer.getActor().setRotation(0);
    }

    @Override
    public void onLevelComplete() {
        // Calling hideHud and then showHud puts the sliders back into the positions the
        // constructor set before the first playIntro.
        hideHud();
        showHud();
        resetAnimations();
        recordCompletion();
        Resources.playSound(GameEvent.LEVEL_COMPLETE);
        game.getScreenManager().pushScreen(new EndRoundScreen(game, this, getRound(),
                getLevelController().getLevelPackId()), ScreenManager.ScreenLayer.OVERLAY, true);
    }

    @Override
    public void onPackComplete() {
        hideHud();
        showHud();
        resetAnimations();
        recordCompletion();
        Resources.playSound(GameEvent.PACK_COMPLETE);
        game.getScreenManager().pushScreen(new EndPackScreen(game, this, getRound(),
                getLevelController().getLevelPackId()), ScreenManager.ScreenLayer.OVERLAY, true);
    }

    /**
     * Counts a completed game in common storage when at least half the items were found, using
     * integer division: with 7 items, 3 found are enough. Any exception is swallowed, so the end
     * screen is still pushed.
     */
    private void recordCompletion() {
        try {
            Round<Level, LevelSD> round = getRound();
            int totalItems = round.getLevel().getCount();
            int foundItems = round.getLevel().getFoundCount();
            if (foundItems >= totalItems / 2) {
                Resources.commonStorage.getSto().incGamesCompleted();
                getGame().getStorage().save(Resources.commonStorage, true);
            }
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Fills a design-sized rectangle in a fixed tan colour, starting at the screen x of stage
     * point (-horizontalInset / 2, 0) and at screen y 0.
     */
    public static void drawBackground(ShapeRenderer shapes, Stage pStage, float horizontalInset) {
        Vector2 orig = new Vector2(0 - horizontalInset / 2, 0);
        pStage.stageToScreenCoordinates(orig);

        shapes.begin(ShapeRenderer.ShapeType.Filled);
        shapes.setColor(new Color(236f / 255f, 200f / 255f, 166f / 255f, 1f));
        shapes.rect(orig.x, 0, ScreenMetrics.getInstance().getDesignWidth(), ScreenMetrics.getInstance().getDesignHeight());
        shapes.end();
    }


    @Override
    public void render() {
        // Drawn before super.render, so the stage's actors render over it.
        drawBackground(shapeRenderer, stage, getHorizontalInset());

        super.render();
    }

    @Override
    public void onAct(float delta) {
        super.onAct(delta);
    }

    /**
     * Group that scissors its children to clipRect, a rectangle in stage coordinates set by
     * setupImages.
     */
    class ClipGroup extends Group {
        Rectangle clipRect;

        void setClipRect(Rectangle clipRect) {
            this.clipRect = clipRect;
        }

        /**
         * The batch is ended before clipBegin so earlier sprites flush outside the scissor, and
         * again before clipEnd so the children flush inside it. The clip corners are converted
         * from stage to parent space because the batch still carries the parent's transform when
         * this draw starts.
         */
        @Override
        public void draw(Batch batch, float parentAlpha) {
            batch.end();
            Vector2 p1 = new Vector2(clipRect.getX(), clipRect.getY());
            Vector2 p2 = new Vector2(clipRect.getX() + clipRect.getWidth(), clipRect.getY() + clipRect.getHeight());
            getParent().stageToLocalCoordinates(p1);
            getParent().stageToLocalCoordinates(p2);
            clipBegin(p1.x, p1.y, p2.x - p1.x, p2.y - p1.y);
            batch.begin();
            super.draw(batch, parentAlpha);
            batch.end();
            clipEnd();
            batch.begin();
        }

        public Rectangle getClipRect() {
            return clipRect;
        }
    }

    /**
     * A tap in image pixel coordinates, with y counted from the top, plus the stretch factors used
     * to derive it; findItemAt reads only x and y.
     */
    public static class ClickInfo {
        public int x;
        public int y;

        public float heightRatio;
        public float widthRatio;

        public ClickInfo(int px, int py, float widthRatio, float heightRatio) {
            this.x = px;
            this.y = py;
            this.heightRatio = heightRatio;
            this.widthRatio = widthRatio;
        }

        @Override
        public String toString() {
            return "ClickInfo{" +
                    "x=" + x +
                    ", y=" + y +
                    ", heightRatio=" + heightRatio +
                    ", widthRatio=" + widthRatio +
                    '}';
        }
    }

    /**
     * Marker type: startRound keeps BoundImage children and removes every other child from the
     * layers.
     */
    class BoundImage extends Image {

    }
}
