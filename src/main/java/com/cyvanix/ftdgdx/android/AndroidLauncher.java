/*
 * Builds and wires the game and its Android services in a fixed order inside onCreate, then
 * forwards each lifecycle call to MainGame and InterstitialManager. The order matters: Gdx.app
 * must exist before MainGame and the preferences are made, the game must be set on the host before
 * anything reads through it, and all ad components are registered before setServices and
 * onAppCreate run. onStart calls into the game after the platform call, while onPause and onStop
 * call it before, so the game sees activity state consistent with each step.
 */
package com.cyvanix.ftdgdx.android;

import android.app.Activity;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.alvovia.advar.R;
import com.alvovia.advar.ads.AdManager2;
import com.alvovia.advar.ads.BannerManager;
import com.alvovia.advar.ads.InterstitialManager;
import com.alvovia.advar.ads.SelfPromoController;
import com.alvovia.coins.DefaultRewardService;
import com.alvovia.coins.RewardService;
import com.alvovia.common.AdModels.AdPlacement;
import com.alvovia.common.download.AdRequestHandler;
import com.alvovia.common.download.FileDownloader;
import com.alvovia.game.AdConfig;
import com.alvovia.game.Dialogs;
import com.alvovia.game.PrefsWrapper;
import com.alvovia.log.Logger;
import com.badlogic.gdx.Gdx;
import com.cyvanix.ftdgdx.GameConfig;
import com.cyvanix.ftdgdx.MainGame;

/**
 * The Android start: joins the Android ad layer to the game. onCreate makes GameConfig, MainGame
 * and the services MainGame.setServices takes: DefaultRewardService (MainGame hears the rewards),
 * AdManager2 (the ad provider, this activity as its Context; it sends the once-per-install new/
 * stat), BannerManager (the main banner, in the layout's banner container), InterstitialManager
 * (the game's interstitial), SelfPromoController (the end-pack promo), AndroidPlatform (Prefs over
 * SharedPreferences and intents) and AndroidHost (connectivity, installed packages). Lifecycle
 * calls go on to MainGame and InterstitialManager; on resume the game applies the rewards of
 * offered apps installed since.
 * The servers are reached through the ftd.server setting (default: the servers' stand-in on
 * http://127.0.0.1:8080).
 * The libGDX view itself is not started here: libGDX's Android backend needs native GL. MainGame
 * needs Gdx.app when it is made (its ScreenManager's gesture detector makes a timer task), so
 * onCreate first sets a view-less Gdx.app, LauncherApp (preferences, logs, exit); MainGame.create
 * and rendering are the view's part.
 */
public class AndroidLauncher extends Activity {
    /**
     * Public because LauncherApp reads activity.game as its application listener.
     */
    public AndroidHost host;
    public GameConfig config;
    public MainGame game;
    public DefaultRewardService rewards;
    public AdManager2 adManager;
    public BannerManager banners;
    public InterstitialManager interstitials;
    public SelfPromoController selfPromo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher);
        // Only fills in the server setting when nothing set it earlier, so a value supplied at
        // launch wins.
        if (System.getProperty(FileDownloader.SERVER_PROPERTY) == null) {
            System.setProperty(FileDownloader.SERVER_PROPERTY, "http://127.0.0.1:8080");
        }
        // Must come before MainGame and AdConfig: both reach Gdx.app, the latter for
        // getPreferences.
        Gdx.app = new LauncherApp(this);
        host = new AndroidHost(this);
        // The host serves as both config sources, with its own request handler for config traffic.
        config = new GameConfig(host, host, new AdRequestHandler());
        game = new MainGame(config, () -> { });
        // Until this runs, the host's getGame and the GameAdHost defaults that go through it have
        // no game.
        host.game = game;
        // the game's stored data, which the ad placements' ads-off check reads before the view runs
        config.initialize();

        // Each named ad preference store is an AndroidPreferences file from LauncherApp, wrapped
        // for the ad layer.
        AdConfig prefs = new AdConfig(name -> new PrefsWrapper(Gdx.app.getPreferences(name)));
        rewards = new DefaultRewardService("rewards", prefs, game, host, host);
        adManager = new AdManager2(this, host, host, prefs, rewards, new AdRequestHandler(), true, false, "UTF-8");
        // The ad manager is the config's ad provider, so it must exist before the placements below
        // are built.
        config.setAdProvider(adManager);
        config.setAnalytics((category, action, label) -> Logger.getInstance().info("Analytics: " + category + " " + action + " " + label));
        // The stage is looked up lazily on each dialog, so it follows whatever screen is on top at
        // that moment.
        config.setDialogs(new Dialogs(() -> game.getScreenManager().getTop().screen.getStage(), game::getFont));

        LinearLayout container = findViewById(R.id.banner);
        banners = new BannerManager(this, container, AdPlacement.MAIN_MENU_NOTICE, adManager, RewardService.RewardType.COINS);
        interstitials = new InterstitialManager(AdPlacement.GAME_WIN_SCREEN_INTERSTITIAL, this, adManager, null, false);
        selfPromo = new SelfPromoController(AdPlacement.END_PACK_TEXT_DIALOG, this, adManager, null, null, RewardService.RewardType.COINS);
        // Registers the banner, interstitial and promo components as listeners so ad manager
        // events reach all three.
        adManager.addListener(banners);
        adManager.addListener(interstitials);
        adManager.addListener(selfPromo);
        // The host fills several service roles at once; this call needs every component above to
        // exist already.
        game.setServices(new AndroidPlatform(this), (category, msg) -> Logger.getInstance().info("Tracker: " + category + " " + msg),
                interstitials, banners, selfPromo, host, host, rewards, host);
        // Connectivity broadcasts start reaching AndroidHost.onReceive only from here; onDestroy
        // removes the receiver again.
        registerReceiver(host, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        game.onAppCreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Game start hooks run before the interstitial's, after the platform's own onStart.
        game.onStart();
        game.onAppStart();
        interstitials.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        game.onAppRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        game.onAppResume();
        interstitials.onResume();
        // rewards of offered apps installed while the game was away
        Gdx.app.postRunnable(game::checkRewards);
    }

    @Override
    protected void onPause() {
        // Game and interstitial are paused before super.onPause, while the activity is still fully
        // active.
        game.onAppPause();
        interstitials.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        game.onStop();
        game.onAppStop();
        interstitials.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregistered first, so no connectivity broadcast reaches the host while the rest is torn
        // down.
        unregisterReceiver(host);
        game.onAppDestroy();
        interstitials.onDestroy();
        banners.destroy();
        selfPromo.destroy();
        super.onDestroy();
    }

    /** A showing ad (one that needs the back press, or a full-screen view) takes it first. */
    @Override
    public void onBackPressed() {
        if (game.needsAds() || game.isShowingAds()) {
            return;
        }
        super.onBackPressed();
    }
}
