/*
 * Builds a screen where the player can turn ads off, either by spending 950 power or by installing
 * promoted apps from a scrollable list. Each action ends in the same refresh sequence: the promo
 * list, the power count, the ads status, the install counter and then the power button, whose look
 * and listener depend on whether ads are already blocked. The screen registers itself with the
 * game as an ads-off listener on construction and unregisters on dispose. It owns a ShapeRenderer
 * used to draw the background before the stage.
 */
package com.cyvanix.ftdgdx.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.cyvanix.ftdgdx.GameConstants.GameEvent;
import com.cyvanix.ftdgdx.MainGame;
import com.cyvanix.ftdgdx.Resources;
import com.cyvanix.ftdgdx.ScreenMetrics;
import com.cyvanix.ftdgdx.ads.Refreshable;
import com.alvovia.coins.PromoApp;
import com.alvovia.coins.RewardData;
import com.alvovia.coins.RewardService;
import com.alvovia.common.AdModels;
import com.alvovia.widget.ImageWidget;
import com.alvovia.widget.Label;
import com.alvovia.widget.Widget;
import com.alvovia.widget.WidgetFactory;
import com.alvovia.log.Logger;
import com.alvovia.screen.StageScreen;
import com.alvovia.template.TemplateConfig;
import com.alvovia.texture.TextureApplier;
import com.alvovia.texture.TextureLoader;

import java.util.Map;

public class AdsOffScreen extends StageScreen<MainGame> implements Refreshable {
    /**
     * Field initializers run in order, so root is loaded before powerButton looks up its child
     * widget.
     */
    private Widget root = WidgetFactory.load("adsoff_screen", getHorizontalInset(), getVerticalInset());
    private Widget powerButton = root.getWidget("ads_off_per_power_bttn");
    private Label powerText;
    private Label adsStatusText;
    private Label installedCountText;
    private Table promoTable;
    private TextureLoader imageLoader;
    private ShapeRenderer renderer;
    private Color originalColor;

    public AdsOffScreen(MainGame game) {
        super("id_adsoff_screen", game, true, true, false);
        // Paired with removeAdsOffListener in onDispose.
        game.addAdsOffListener(this);

        // Setup power button
        powerButton.getLabel("power_count_txt").setText("950");
        // A copy of the button's starting color; setupPowerButton sets the actor's color channels
        // in place, so this copy is what restores the full alpha after the button has been dimmed.
        originalColor = new Color(powerButton.getActor().getColor());
        powerText = root.getWidget("power_container").getLabel("mm_power_txt");
        adsStatusText = root.getLabel("ads_status_txt");
        installedCountText = root.getLabel("installed_count_txt");
        root.getLabel("ads_desc_txt").setText(game.getHost().getString("ads_off_desc"));
        root.getLabel("installed_desc_txt").setText(game.getHost().getString("ads_off_apps_installed"));
        // topLeft and bottomRight give the scroll area corners used for the pane bounds below.
        Vector2 topLeft = Resources.getInstance().getAnchors().getAnchor("img_scroll_adsoff_lu.png");
        Vector2 bottomRight = Resources.getInstance().getAnchors().getAnchor("img_scroll_adsoff_rb.png");

        // Setup action of back button
        Widget back_bttn = root.getWidget("back_bttn");
        back_bttn.makeClickable();
        back_bttn.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                onBack();
            }
        });

        promoTable = new Table();
        promoTable.top().left();
        // Created before refreshPromoList, which loads promo icons through it.
        imageLoader = new TextureLoader(getGame().getHost().getAdRequestHandler());

        // Refresh and render
        game.refresh();
        refreshPromoList();
        // Needs originalColor, set above.
        setupPowerButton();
        refreshInstalledCount();
        refreshPowerCount();
        refreshAdsStatus();
        // Used by render to draw the background and released in onDispose.
        renderer = new ShapeRenderer();
        game.getLocale().translate(root);

        // Localization runs before the scroll pane is added to root's group.

        ScrollPane scrollPane = new ScrollPane(promoTable, Resources.getInstance().getSkin());
        scrollPane.setFadeScrollBars(true);
        // Horizontal scrolling is off and vertical scrolling is on, so promo rows only scroll up
        // and down.
        scrollPane.setScrollingDisabled(true, false);
        // The y value is measured from the top. Example: topLeft (40, 300), bottomRight
        // (680, 1100), root height 1280 gives x 40, y 180, width 640, height 800.
        scrollPane.setBounds(topLeft.x, Math.abs(bottomRight.y - root.getHeight()),
                bottomRight.x - topLeft.x,
                bottomRight.y - topLeft.y);

        ((Group) root.getActor()).addActor(scrollPane);
        stage.addActor(root.getActor());
        // Makes the pane the first child of root's group, so it is drawn first and the other root
        // widgets draw over it.
        scrollPane.toBack();

        game.onStop();
    }

    /**
     * Rebuilds the button from scratch on each call: clickability and all listeners are removed
     * first, because this runs after every refresh and would otherwise stack one more
     * ChangeListener per call, opening several dialogs per click. When ads are blocked the button
     * stays dimmed to alpha 0.6 and has no listener.
     */
    private void setupPowerButton() {
        powerButton.clearClickable();
        powerButton.getActor().getListeners().clear();

        if (getGame().isAdsBlocked()) {
            powerButton.getActor().setColor(originalColor.r, originalColor.g, originalColor.b, 0.6f);
        } else {
            powerButton.getActor().setColor(originalColor.r, originalColor.g, originalColor.b, originalColor.a);

            powerButton.makeClickable();
            powerButton.addListener(new ChangeListener() {
                public void changed(ChangeEvent event, Actor actor) {
                    Resources.playSound(GameEvent.CLICK_BUTTON);
                    // The price 950 is repeated in the label text, this check, the charge below
                    // and the dialog text, so a price change must touch all of them.
                    if (getGame().getHost().canChangePower(-950)) {
                        game.getHost().getDialogs().showConfirm(
                                getGame().getHost().format("ads_off_for_power", 950),
                                getGame().getHost().getString("ads_off_for_power_desc"),
                                new Runnable() {
                                    public void run() {
                                        Resources.playSound(GameEvent.CLICK_BUTTON);
                                        // The charge is made again at confirm time, and only its
                                        // success turns ads off, saves the common storage and
                                        // sends the two analytics events; on failure the runnable
                                        // does nothing.
                                        if (getGame().getHost().changePower(-950)) {
                                            Resources.commonStorage.getSto().setAdsOff(true);
                                            getGame().getStorage().save(Resources.commonStorage, true);
                                            refreshPromoList();
                                            refreshPowerCount();
                                            refreshAdsStatus();
                                            refreshInstalledCount();
                                            // Run last so the button's look and listener are
                                            // rebuilt from the state after the purchase.
                                            setupPowerButton();
                                            getGame().getHost().getAnalytics().sendEvent("ads_off_by_power", "group", "" + Resources.commonStorage.getSto().getGroupIdAdsOff());
                                            getGame().getHost().getAnalytics().sendEvent("ads_turned_off", "count", "power");
                                        }
                                    }
                                },
                                null, getGame().getHost().getString("yes"), getGame().getHost().getString("no"));
                    } else {
                        game.getHost().getDialogs().showMessage(getGame().getHost().getString("no_power"),
                                getGame().getHost().getString("no_power_how_to_earn_desc"),
                                null, getGame().getHost().getString("ok")
                        );
                    }
                }
            });
        }
    }

    private void refreshInstalledCount() {
        // The counter is clamped to the target and shows the target when ads are blocked. Example:
        // 3 needed and 5 installs show "3 / 3"; 1 install shows "1 / 3", or "3 / 3" if ads are
        // blocked.
        int installsNeeded = getGame().getAdsOffInstallsNeeded();
        int cnt = Math.min(getGame().getInstallCount(), installsNeeded);
        if (getGame().isAdsBlocked()) {
           cnt =  installsNeeded;
        }
        installedCountText.setText(cnt + " / " + installsNeeded);
    }

    private void refreshPowerCount() {
        powerText.setText("" + getGame().getHost().getPowerCount());
    }

    private void refreshAdsStatus() {
        // "off" and "on" are string keys resolved through the host, not the displayed text.
        adsStatusText.setText(getGame().getHost().getString(getGame().isAdsBlocked() ? "off" : "on"));
    }

    public void refreshPromoList() {

        // The table is emptied and rebuilt from the host's current promo list on each refresh.
        promoTable.clearChildren();
        for (final PromoApp promo : getGame().getHost().getPromoApps(true, true, true)) {
            Widget promoItem = WidgetFactory.create("promo_item", 0);
            promoItem.getLabel("promo_item_name_txt").setText(promo.getName());
            promoItem.getLabel("promo_item_desc_txt").setText(promo.getDescription());
            promoItem.getLabel("count_txt").setText("" + promo.getReward());

            Widget promoImage = promoItem.getWidget("icon");
            // Promos without an icon file skip loading, leaving the icon widget as created.
            if (promo.getIconFile() != null) {
                imageLoader.load("data/promo/", TemplateConfig.PROMO_LOCATION, promo.getIconFile(), promo.getIconUrl(),
                        new TextureApplier((Image) ((ImageWidget) promoImage.getChild(0)).getActor()));
            }

            int pad = ScreenMetrics.getInstance().getPadding(false);
            // Each promo is one centered cell with equal top and bottom padding; row() below ends
            // the row, so the list is a single column.
            promoTable.add(promoItem.getActor()).pad(pad, 0, pad, 0).center();
            promoItem.makeClickable();
            // promo is final, so each listener keeps its own app.
            promoItem.addListener(new ChangeListener() {
                public void changed(ChangeEvent event, Actor actor) {
                    Resources.playSound(GameEvent.CLICK_BUTTON);
                    onPromoSelected(promo);
                }
            });
            promoTable.row();
        }
    }

    /**
     * Offers the reward first, then refreshes the game and this screen, and opens the app's
     * package last.
     */
    private void onPromoSelected(final PromoApp promo) {
        game.getCoinsManager().offerReward(promo.getAppId(), promo.getReward(), promo.getName(),
                AdModels.AdPlacement.ADS_OFF_APPS_LIST.getLocation(), RewardService.RewardType.ADS_OFF);
        game.refresh();
        refreshPromoList();
        refreshPowerCount();
        refreshAdsStatus();
        refreshInstalledCount();
        setupPowerButton();
        game.getPrefs().openPackage(promo.getAppId());
    }

    @Override
    public void onBack() {
        Resources.playSound(GameEvent.CLICK_BUTTON);
        game.getScreenManager().removeScreen(this, true);
    }

    @Override
    public void onResume(boolean isTop) {
        super.onResume(isTop);
        // Refreshes only when this screen is on top, so changes made while another screen was on
        // top show on return.
        if (isTop) {
            game.refresh();
            refreshPromoList();
            refreshPowerCount();
            refreshAdsStatus();
            refreshInstalledCount();
            setupPowerButton();
        }
    }

    @Override
    public void render() {
        // The background is drawn before super.render so the stage draws over it.
        GameScreen.drawBackground(renderer, stage, getHorizontalInset());
        super.render();
    }

    @Override
    public void onDispose() {
        super.onDispose();
        game.removeAdsOffListener(this);

        // The renderer belongs to this screen, so it is released here.
        renderer.dispose();
    }

//---------------------------------------------------------------------------------------
// Input processing
//---------------------------------------------------------------------------------------

    @Override
    public boolean keyDown(int keyCode) {
        boolean handled = false;
        // Off desktop the method returns false and no key is handled.
        if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
            return handled;
        }
        if (keyCode == 105) {
            // Key code 105 marks as installed the waiting reward app that the map's iterator
            // returns first, then runs the full refresh; with no waiting apps nothing happens.
            Map<String, RewardData.RewardAppData> rewardDataMap = game.getCoinsManager().getRewardData().getWaiting();
            if (!rewardDataMap.isEmpty()) {
                game.getScene().markInstalled(rewardDataMap.keySet().iterator().next());
                game.refresh();
                refreshPromoList();
                refreshPowerCount();
                refreshAdsStatus();
                refreshInstalledCount();
                setupPowerButton();
            }
        }

        Logger.getInstance().debug("keyTypedImpl keycode:" + keyCode);
        // Any key on desktop, including ones with no action, is reported as handled.
        handled = true;
        return handled;
    }

//---------------------------------------------------------------------------------------
// Refreshable
//---------------------------------------------------------------------------------------

    @Override
    public void refresh() {
        // Called through the Refreshable interface; the same sequence as elsewhere, except that
        // game.refresh() is not called first.
        refreshPromoList();
        refreshPowerCount();
        refreshAdsStatus();
        refreshInstalledCount();
        setupPowerButton();
    }
}
