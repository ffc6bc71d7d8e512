/*
 * Lists promoted apps with their rewards, lets the player claim one, and shows the host's power
 * count. The constructor builds a one-column scrolling table between two anchor images, and
 * populateList rebuilds it from the host's promo list. Item icons are loaded through a
 * TextureLoader. Claiming offers the reward through the coins manager, refreshes the host,
 * rebuilds the list and count, then opens the app's package. On desktop, keyDown consumes every
 * key, and one key marks the first waiting reward as installed.
 */
package com.cyvanix.ftdgdx.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.cyvanix.ftdgdx.MainGame;
import com.cyvanix.ftdgdx.Resources;
import com.cyvanix.ftdgdx.ScreenMetrics;
import com.cyvanix.ftdgdx.GameConstants.GameEvent;
import com.alvovia.coins.PromoApp;
import com.alvovia.coins.RewardData;
import com.alvovia.coins.RewardService;
import com.alvovia.common.AdModels;
import com.alvovia.log.Logger;
import com.alvovia.screen.StageScreen;
import com.alvovia.template.TemplateConfig;
import com.alvovia.texture.TextureApplier;
import com.alvovia.texture.TextureLoader;
import com.alvovia.widget.Widget;
import com.alvovia.widget.WidgetFactory;

import java.util.Map;

public class PromoScreen extends StageScreen<MainGame> {

    private Widget layout;
    private com.alvovia.widget.Label powerCountLabel;
    private Table promoTable;
    /**
     * Loads promo icons through the host's ad request handler and applies each one to its item's
     * image.
     */
    private TextureLoader promoLoader;
    private ShapeRenderer renderer;

    public PromoScreen(MainGame host) {
        super("id_promo_games_screen", host, true, true, false);
        layout = WidgetFactory.load("promolist_screen", getHorizontalInset(), getVerticalInset());
        layout.getLabel("power_desc_txt").setText(host.getHost().getString("power_for_promo_desc"));
        powerCountLabel = layout.getLabel("power_count_txt");

        Vector2 lu = Resources.getInstance().getAnchors().getAnchor("img_scroll_promolist_lu.png");
        Vector2 rb = Resources.getInstance().getAnchors().getAnchor("img_scroll_promolist_rb.png");

        Widget backButton = layout.getWidget("back_bttn");
        backButton.makeClickable();
        backButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                onBack();
            }
        });

        promoTable = new Table();
        promoTable.top().left();
        // Created before populateList, which uses it for every item that has an icon file.
        promoLoader = new TextureLoader(getGame().getHost().getAdRequestHandler());

        // The host is refreshed before the list and the count read from it.
        host.refresh();
        populateList();
        refreshPowerCount();

        renderer = new ShapeRenderer();

        host.getLocale().translate(layout);

        com.badlogic.gdx.scenes.scene2d.ui.ScrollPane scrollPane = new com.badlogic.gdx.scenes.scene2d.ui.ScrollPane(promoTable, Resources.getInstance().getSkin());
        scrollPane.setFadeScrollBars(true);
        scrollPane.setScrollingDisabled(true, false);

        // the scroll area lies between the two anchor images of the layout
        scrollPane.setBounds(lu.x, Math.abs(rb.y - layout.getHeight()), rb.x - lu.x, rb.y - lu.y);

        ((com.badlogic.gdx.scenes.scene2d.Group)layout.getActor()).addActor(scrollPane);

        stage.addActor(layout.getActor());
        // Moved behind the layout's other children, so they are drawn over the list.
        scrollPane.toBack();


        host.onStop();
    }

    public void populateList() {
        // Clearing first means each call builds the list from scratch instead of appending.
        promoTable.clearChildren();

        // Each returned app gets its own row, since promoTable.row() follows every item.
        for(final PromoApp promo : getGame().getHost().getPromoApps(true, true, true)) {
            final Widget item = WidgetFactory.create("promo_item", 0);

            item.getLabel("promo_item_name_txt").setText(promo.getName());
            item.getLabel("promo_item_desc_txt").setText(promo.getDescription());
            // The reward count as decimal text.
            item.getLabel("count_txt").setText(""+promo.getReward());

            Widget iconWidget = item.getWidget("icon");
            // With no icon file, the item keeps the image from its layout. The cast assumes the
            // icon widget's first child is an ImageWidget that holds an Image.
            if(promo.getIconFile() != null) {
                promoLoader.load("data/promo/", TemplateConfig.PROMO_LOCATION, promo.getIconFile(), promo.getIconUrl(), new TextureApplier(
                        (com.badlogic.gdx.scenes.scene2d.ui.Image)(((com.alvovia.widget.ImageWidget)iconWidget.getChild(0)).getActor())));
            }

            int pad = ScreenMetrics.getInstance().getPadding(false);
            // Padding is vertical only, so adjacent rows end up two pads apart.
            promoTable.add(item.getActor()).pad(pad, 0, pad, 0).center();

            item.makeClickable();
            item.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    Resources.playSound(GameEvent.CLICK_BUTTON);

                    // The promo is captured from the loop, so each item claims its own app.
                    claimReward(promo);
                }
            });

            promoTable.row();
        }
    }

    private void refreshPowerCount() {
        powerCountLabel.setText("" + getGame().getHost().getPowerCount());
    }

    private void claimReward(PromoApp promoData) {
        // Order: the offer goes to the coins manager, the host is refreshed, the list and count
        // are rebuilt, and only then is the app's package opened.
        game.getCoinsManager().offerReward(
                promoData.getAppId(), promoData.getReward(),
                promoData.getName(), AdModels.AdPlacement.COINS_FOR_APPS_LIST.getLocation(),
                RewardService.RewardType.COINS);

        game.refresh();

        populateList();
        refreshPowerCount();
        game.getPrefs().openPackage(promoData.getAppId());
    }

    @Override
    public void onBack() {
        Resources.playSound(GameEvent.CLICK_BUTTON);

        // Removes only this screen from the manager.
        game.getScreenManager().removeScreen(this, true);
    }

    @Override
    public void onResume(boolean isTop) {
        super.onResume(isTop);

        // Only the top screen re-reads the host and rebuilds; a covered screen keeps its current
        // list.
        if(isTop) {
            game.refresh();

            populateList();
            refreshPowerCount();
        }
    }

    @Override
    public void render() {
        GameScreen.drawBackground(renderer, stage, getHorizontalInset());

        super.render();
    }

    @Override
    public void onDispose() {
        super.onDispose();

        renderer.dispose();
    }

    @Override
    public boolean keyDown(int keycode) {
        // desktop only: key 105 completes the first waiting reward
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            if(keycode == 105) {
                // Only the first key of the waiting map is marked; with none waiting, nothing
                // changes.
                Map<String, RewardData.RewardAppData> data = game.getCoinsManager().getRewardData().getWaiting();
                if(!data.isEmpty()) {
                    // Reached only after the emptiness check, so next() always has a key to
                    // return.
                    game.getScene().markInstalled(data.keySet().iterator().next());

                    game.refresh();

                    populateList();
                    refreshPowerCount();
                }
            }

            Logger.getInstance().info("keyTypedImpl keycode:" + keycode);

            // On desktop every key is reported as handled, not just 105; on other platforms
            // keyDown returns false.
            return true;
        }

        return false;
    }

}
