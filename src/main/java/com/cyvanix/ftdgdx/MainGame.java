/*
 * Runs the libGDX game and acts as the hub for its services. create() picks a screen resolution
 * and scale divider, then sets up resources, metrics, localization and storage, shows the splash
 * screen, and registers the network and ads-off listeners. The same object is the Logger's output,
 * forwarding to Gdx.app. It also receives reward, network and lifecycle callbacks and passes them
 * on to registered listeners. Persistent flags live in Resources.commonStorage: rate-prompt count,
 * games completed, ads-off flag and group, and sound. Each change is written with
 * getStorage().save.
 */
package com.cyvanix.ftdgdx;

import aurelienribon.tweenengine.Tween;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.cyvanix.ftdgdx.ads.Refreshable;
import com.cyvanix.ftdgdx.levelpack.storage.GameData;
import com.cyvanix.ftdgdx.screens.SplashScreen;
import com.alvovia.advar.ads.AdLifecycle;
import com.alvovia.advar.ads.AdProvider;
import com.alvovia.advar.ads.AdStateListener;
import com.alvovia.advar.ads.PromoPartSource;
import com.alvovia.app.lifecycle.LifecycleListener;
import com.alvovia.coins.RewardData;
import com.alvovia.coins.RewardListener;
import com.alvovia.coins.RewardService;
import com.alvovia.common.AdModels;
import com.alvovia.common.locale.LocaleInfo;
import com.alvovia.common.network.MainNetworkListener;
import com.alvovia.common.network.NetworkListener;
import com.alvovia.common.network.NetworkMonitor;
import com.alvovia.common.network.NetworkNotifier;
import com.alvovia.game.Analytics;
import com.alvovia.game.AppConfig;
import com.alvovia.game.BaseGame;
import com.alvovia.game.Prefs;
import com.alvovia.game.Scene;
import com.alvovia.game.Tracker;
import com.alvovia.util.Dimens;
import com.alvovia.layout.LayoutConfig;
import com.alvovia.locale.LocaleProvider;
import com.alvovia.locale.Localizer;
import com.alvovia.log.LogOutput;
import com.alvovia.log.Logger;
import com.alvovia.screen.ScreenHost;
import com.alvovia.screen.ScreenManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MainGame extends BaseGame implements LifecycleListener, RewardListener, MainNetworkListener, LogOutput, ScreenHost {

    /**
     * Last network status applied; mainNetworkStatusChanged compares against it so listeners hear
     * only real changes.
     */
    protected NetworkMonitor.NetworkStatus networkStatus;
    /**
     * Stays null until create() builds it, so addNetworkListener or removeNetworkListener called
     * earlier would throw NullPointerException.
     */
    protected List<NetworkListener> networkListeners;
    RewardService coinsManager;
    private GameConfig host;
    private NetworkNotifier networkNotifier;
    private Prefs prefs;
    private Tracker tracker;
    private AdLifecycle interstitialAds;
    private AdStateListener bannerAds;
    private PromoPartSource selfPromo;
    private AppConfig appConfig;
    private LocaleInfo localeInfo;
    private int value;
    /**
     * Kept separately from the scene field that create() reads to pick the resolution.
     */
    private Scene scene2;
    Runnable startupCallback;
    private Localizer locale;
    /**
     * Refreshed in onRewardsReady at the moment interstitial ads get switched off; duplicates are
     * rejected by addAdsOffListener.
     */
    private List<Refreshable> adsOffListeners;
    /**
     * A HashSet, so each listener is held once and the order of the onApp* calls is unspecified.
     */
    private Set<LifecycleListener> lifecycleListeners;

    /**
     * Registers this object with the config straight away, before setServices has filled the
     * service fields, so the config must not use those services from inside setHost.
     */
    public MainGame(GameConfig host, Runnable startupCallback) {
        super(0.016666668F, 0.3F, 0.5F);
        this.host = host;
        this.startupCallback = startupCallback;
        adsOffListeners = new ArrayList<>();
        lifecycleListeners = new HashSet<>();

        host.setHost(this);
    }

    /**
     * Fills fields that create() and the callbacks read, such as localeInfo and networkNotifier,
     * and also hands appConfig on to the config.
     */
    public void setServices(Prefs prefs, Tracker tracker, AdLifecycle interstitialAds, AdStateListener bannerAds, PromoPartSource selfPromo, AppConfig appConfig, LocaleInfo localeInfo, RewardService coinsManager, NetworkNotifier networkNotifier) {
        this.prefs = prefs;
        this.tracker = tracker;
        this.interstitialAds = interstitialAds;
        this.bannerAds = bannerAds;
        this.selfPromo = selfPromo;
        this.appConfig = appConfig;
        host.setAppConfig(appConfig);
        this.localeInfo = localeInfo;
        this.coinsManager = coinsManager;
        this.networkNotifier = networkNotifier;
    }

    public GameConfig getHost() {
        return host;
    }


    public Scene getScene() {
        return scene2;
    }

    public void setScene(Scene scene2) {
        this.scene2 = scene2;
    }

    /**
     * contains() uses equals, so adding an equal listener twice is a no-op.
     */
    public void addAdsOffListener(Refreshable listener) {
        if (!adsOffListeners.contains(listener)) {
            adsOffListeners.add(listener);
        }
    }


    public void removeAdsOffListener(Refreshable listener) {
        adsOffListeners.remove(listener);
    }

    /**
     * Throws ClassCastException if the storage holds data of another type.
     */
    public GameData getGameData() {
        return (GameData) getHost().getGameStorage().getGameData();
    }


    public void setValue(int value) {
        this.value = value;
    }

    /**
     * Order matters: resolution and divider first, then Resources and ScreenMetrics, then layout
     * and world size, then super.create(), then config loading, locale, storage and the splash
     * screen. Listener wiring comes last.
     */
    @Override
    public void create() {
        Gdx.app.setLogLevel(Application.LOG_DEBUG);

        Logger.getInstance().setOutput(this);
        Logger.getInstance().debug("Game: create");

        int sw = Gdx.graphics.getWidth();
        int sh = Gdx.graphics.getHeight();

        startupCallback.run();

        GameConstants.ScreenResolution screenResolution;
        float devider;

        // A preset scene is taken as the resolution, with the inherited scaleFactor as the
        // divider. Otherwise a width above 480 picks FHD and anything else WVGA, so sw=480 gives
        // WVGA and sw=720 gives FHD.
        if (scene != null) {
            screenResolution = (GameConstants.ScreenResolution) scene;
            devider = scaleFactor;
        } else {
            screenResolution = sw > 480 ? GameConstants.ScreenResolution.FHD_1920x1080 : GameConstants.ScreenResolution.WVGA_800x480;
            // the finer match is computed but not applied
            GameConstants.ScreenResolution bestResolution =
                    sw > 720 ? GameConstants.ScreenResolution.FHD_1920x1080 :
                            sw > 480 ? GameConstants.ScreenResolution.HD_1280x720 :
                                    sw > 320 ? GameConstants.ScreenResolution.WVGA_800x480 :
                                            sw > 240 ? GameConstants.ScreenResolution.HVGA_480x320 :
                                                    GameConstants.ScreenResolution.QVGA_320x240;
            // Divider is reference width over real width. For example, if getWidthFor(false)
            // returned 1920 on a 720-pixel screen, devider would be 1920/720 ≈ 2.67.
            devider = (float) screenResolution.getWidthFor(false) / (float) sw;
        }

        Resources.init(screenResolution, this);
        ScreenMetrics.setup(screenResolution, sw, sh, false, devider);

        // LayoutConfig and the Dimens sizes below read the Resources and ScreenMetrics singletons,
        // so these two init calls must stay ahead of them.
        LayoutConfig.apply(Resources.getInstance(), screenResolution);

        Dimens.width = ScreenMetrics.getInstance().computeWidth(false);
        Dimens.height = ScreenMetrics.getInstance().computeHeight(false);

        Logger.getInstance().info("Game: create sw:" + sw + " sh:" + sh + " resolution: " + screenResolution + " WORLD_WIDHT:" + Dimens.width + " WORLD_HEIGHT:" + Dimens.height + " devider: " + devider + " W:" + ScreenMetrics.getInstance().getWidth() + " H:" + ScreenMetrics.getInstance().getHeight());

        // screenManager is used only after this call.
        super.create();

        setEnabled(false);

        Gdx.input.setInputProcessor(screenManager.getInputRouter());

        host.initialize();

        // load runs only when the config is not already loaded; checkVersion runs in either case.
        if (!host.isLoaded()) {
            host.load();
        }
        host.checkVersion();

        // Built only after the config is loaded, and stored on the config before the next lines
        // use getLocale(), which would still be null earlier.
        locale = new Localizer(getHost().getLocaleProvider(), Resources.getInstance(), localeInfo, Resources.getInstance(), "!missed_text!");
        host.setLocalizer(locale);

        Resources.getInstance().setCharacters(getLocale().getCharacters(LocaleProvider.ContentType.TEXT));
        Resources.getInstance().loadStringResources(getLocale().getLocale(LocaleProvider.ContentType.TEXT));

        Tween.setCombinedAttributesLimit(8);

        Resources.getInstance().loadSplash();

        // A failed common-storage load only logs a warning; startup carries on.
        if (!Resources.getInstance().loadStorage(getStorage(), Resources.commonStorage)) {
            Logger.getInstance().warn("Game: !!! !loadStorage common");
        }
        if (resources != null){
            resources.prepare();
        }

        screenManager.showScreen(new SplashScreen(this), ScreenManager.ScreenLayer.REGULAR, "splash_screen", ScreenManager.TransitionType.SNAP);

        // Seeded from the monitor before listeners exist, so a later callback with the same status
        // notifies no one.
        networkStatus = getNetworkMonitor().getNetworkStatus();

        networkListeners = new ArrayList<>();

        addNetworkListener(getAdManager());

        // The config is passed as a Refreshable, so it is refreshed when ads get turned off.
        addAdsOffListener(getHost());

        if (getNetworkNotifier() != null) {
            getNetworkNotifier().addListener(this);
        }

        getHost().setBusy(false);

        getAdManager().reload();
    }


    public AdProvider getAdManager() {
        return getHost().getAdProvider();
    }

    @Override
    public Prefs getPrefs() {
        return prefs;
    }

    /**
     * Frame and sound queue are guarded separately, so an exception in one frame still lets queued
     * sounds play and the render loop keep running.
     */
    @Override
    public void render() {
        try {
            super.render();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Resources.getInstance().playQueuedSounds();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Errors while disposing resources are swallowed so the listener removal below still runs.
     */
    @Override
    public void dispose() {
        Logger.getInstance().info("Game dispose");

        super.dispose();

        try {
            Resources.getInstance().disposeScreens();
            Resources.getInstance().dispose();
        } catch (Exception e) {
        }

        removeNetworkListener(getAdManager());

        removeAdsOffListener(getHost());

        if (getNetworkNotifier() != null) {
            getNetworkNotifier().removeListener(this);
        }
    }

    @Override
    public BitmapFont getFont() {
        return Resources.getInstance().getDefaultBitmapFont();
    }

    @Override
    public String getLogPrefix() {
        return "ftdgame1 device:";
    }

    /**
     * Each write method forwards to the matching Gdx.app call and swallows exceptions, including a
     * NullPointerException when Gdx.app is not set. Logging therefore never throws back into the
     * Logger.
     */
    @Override
    public void writeLog(String tag, String text) {
        try {
            Gdx.app.log(tag, text);
        } catch (Exception e) {
        }
    }

    @Override
    public void writeError(String tag, String text) {
        try {
            Gdx.app.error(tag, text);
        } catch (Exception e) {
        }
    }

    /**
     * Throwables go out at the normal log level via Gdx.app.log, not through error.
     */
    @Override
    public void writeException(String tag, String text, Throwable throwable) {
        try {
            Gdx.app.log(tag, text, throwable);
        } catch (Exception e) {
        }
    }

    @Override
    public void writeDebug(String tag, String text) {
        try {
            Gdx.app.debug(tag, text);
        } catch (Exception e) {
        }
    }

    /**
     * Events are dropped when no tracker was supplied.
     */
    @Override
    public void onEvent(String category, String msg) {
        if (tracker != null) {
            tracker.track(category, msg);
        }
    }

    /**
     * Calls resume on the interstitial object; any exception is logged rather than thrown.
     */
    @Override
    public void onShow() {
        Logger.getInstance().info("Game: callInterstitial");

        if (interstitialAds != null) {
            try {
                interstitialAds.resume();
            } catch (Exception e) {
                Logger.getInstance().error("Game: callInterstitial e:" + e, e);
            }
        }
    }

    /**
     * Unlike onShow, this pause call is not wrapped, so an exception from it propagates.
     */
    @Override
    public void onHide() {
        if (interstitialAds != null) {
            interstitialAds.pause();
        }
    }

    @Override
    public void onStart() {
        if (bannerAds != null) {
            bannerAds.loadBanner(null, true);
        }
    }

    @Override
    public void onStop() {
        if (bannerAds != null) {
            bannerAds.removeBanner(true);
        }
    }

    /**
     * Reports whether the interstitial object is ready; false when there is none or the check
     * throws.
     */
    @Override
    public boolean needsAds() {
        if (interstitialAds != null) {
            try {
                return interstitialAds.isReady();
            } catch (Exception e) {
                Logger.getInstance().error("Game: checkBackPressed e:" + e, e);
                return false;
            }
        }
        return false;
    }

    /**
     * Returns the result of the interstitial's onBackPressed, so each call also passes a back
     * press on to it. Gives false when there is no interstitial or it throws.
     */
    @Override
    public boolean isShowingAds() {
        if (interstitialAds != null) {
            try {
                return interstitialAds.onBackPressed();
            } catch (Exception e) {
                Logger.getInstance().error("Game: checkBackPressed e:" + e, e);
                return false;
            }
        }
        return false;
    }

    /**
     * Any exception from the config counts as offline.
     */
    public boolean isOnline() {
        boolean result = false;
        try {
            result = getHost().isOnline();
        } catch (Exception e) {
            Logger.getInstance().error("Game: isOnline e:" + e, e);
        }
        return result;
    }

    /**
     * Checks the stored show count against the games-completed thresholds; any exception gives
     * false.
     */
    public boolean isRateItLogicPassed() {
        boolean result = false;
        try {
            result = isRatePromptDue(Resources.commonStorage.getSto().getLikeItRateItShownCount());
        } catch (Exception e) {
            Logger.getInstance().error("Game: isLogicPassedForLikeItRateIt e:" + e, e);
        }
        return result;
    }

    /**
     * Thresholds by show count: 0 needs 5 games, 1 needs 15, 2 needs 30, 3 needs 60, and any other
     * count, including negatives and 4, never qualifies. For example count=1 with 20 games gives
     * true, count=2 with 20 gives false.
     */
    public boolean isRatePromptDue(int count) {
        boolean rateApp = true;
        int gamesCompleted = Resources.commonStorage.getSto().getGamesCompleted();

        if (count == 0) {
            if (gamesCompleted < 5) {
                rateApp = false;
            }
        } else if (count == 1) {
            if (gamesCompleted < 15) {
                rateApp = false;
            }
        } else if (count == 2) {
            if (gamesCompleted < 30) {
                rateApp = false;
            }
        } else  if (count == 3) {
            if (gamesCompleted < 60) {
                rateApp = false;
            }
        } else {
            rateApp = false;
        }

        return rateApp;
    }


    public String getRateUsText() {
        return getHost().getString("rate_us");
    }

    public String getRateUsMessage() {
        return getHost().getString("if_you_like_this_game_rate_us");
    }


    /**
     * showExit is true when reached from onFocus; then either button ends the app. With showExit
     * false, NO only sends the analytics event and saves nothing.
     */
    public void showRateDialog(final boolean showExit) {
        getHost().getDialogs().showConfirm(getRateUsText(), getRateUsMessage(), new Runnable() {
            @Override
            public void run() {//YES
                getAnalytics().sendEvent("Feedback", "Rate dialog" + (showExit ? "_exit" : "_not_exit"), "yes");
                if (isOnline()) {
                    // Setting 4 reaches the cap that onFocus checks, so the prompt never returns.
                    // It is stored only while online.
                    Resources.commonStorage.getSto().setLikeItRateItShownCount(4);
                    getStorage().save(Resources.commonStorage, true);
                }
                // Prefs are flushed whether or not the count was saved, and the store page opens,
                // before a possible exit.
                getPrefs().flush();
                getPrefs().openStore();
                if (showExit) {
                    Gdx.app.exit();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {//NO
                getAnalytics().sendEvent("Feedback", "Rate dialog" + (showExit ? "_exit" : "_not_exit"), "no");

                if (showExit) {
                    // Each NO bumps the count, then the loop skips levels whose threshold is
                    // already met. For example, count 0 with 35 games: NO gives 1; 35≥15 gives 2;
                    // 35≥30 gives 3; 35<60 stops. The next prompt then needs 60 games.
                    Resources.commonStorage.getSto().setLikeItRateItShownCount(Resources.commonStorage.getSto().getLikeItRateItShownCount() + 1);

                    int count = Resources.commonStorage.getSto().getLikeItRateItShownCount();

                    // isRateItLogicPassed reads the stored count, which the line inside the loop
                    // updates, so each pass tests the next level.
                    while (count < 4 && isRateItLogicPassed()) {
                        count++;
                        Resources.commonStorage.getSto().setLikeItRateItShownCount(count);
                    }

                    getStorage().save(Resources.commonStorage, true);

                    Gdx.app.exit();
                }
            }
        },
        getHost().getString("rate"), getHost().getString("cancel"));
    }

    @Override
    public void onFocus() {
        // The rate dialog appears only below 4 showings, while online, and once the game threshold
        // is met. Otherwise the app exits, unless the promo part is a SELF_GAME ad, in which case
        // it stays open. With no selfPromo it always exits.
        if (Resources.commonStorage.getSto().getLikeItRateItShownCount() < 4 && isOnline() && isRateItLogicPassed()) {
            showRateDialog(true);
        } else {
            if (selfPromo != null) {
                // getPromoPart(true) is asked for its ad type; only SELF_GAME keeps the app open.
                if (selfPromo.getPromoPart(true).getAdType() != AdModels.AdNetwork.SELF_GAME) {
                    Gdx.app.exit();
                }
            } else {
                Gdx.app.exit();
            }
        }
    }

    /**
     * Only asks the reward service to apply rewards; this method shows nothing itself.
     */
    @Override
    public void checkRewards() {
        getCoinsManager().applyRewards();
    }

    public Analytics getAnalytics() {
        return getHost().getAnalytics();
    }

    public RewardService getCoinsManager() {
        return coinsManager;
    }

    public Localizer getLocale() {
        return locale;
    }

    /**
     * Sums every package's reward. Power, sound and message happen only when the total is above
     * zero. An empty map changes nothing, not even ads-off.
     */
    @Override
    public void onRewardsReady(Map<String, RewardData.RewardAppData> packages) {
        int coinsAwarded = 0;

        for (Map.Entry<String, RewardData.RewardAppData> entry : packages.entrySet()) {
            RewardData.RewardAppData appData = entry.getValue();

            coinsAwarded += appData.getReward();

            // RewardType.UNKNOWN is passed in as the fallback value, so a package counts only when
            // its type resolves to ADS_OFF.
            if (appData.getRewardTypeE(RewardService.RewardType.UNKNOWN) == RewardService.RewardType.ADS_OFF) {
                getAnalytics().sendEvent("Promo Installed Group", "group", Resources.commonStorage.getSto().getGroupIdAdsOff() + "");
            }
        }

        if (coinsAwarded > 0) {
            getHost().changePower(coinsAwarded);
            Resources.playSound(GameConstants.GameEvent.REWARD);

            String text = getLocale().format("received_the_award_count", coinsAwarded);
            getHost().showMessage(text);
        }

        if (packages.size() > 0) {
            // Both flags are read once, before the save below sets adsOff. The second if-block
            // therefore still sees the old value and runs in the same call as the save.
            boolean adsOff = isAdsOff();
            boolean notificationReady = hasReachedAdsOffThreshold();
            if (!adsOff && notificationReady) {
                Resources.commonStorage.getSto().setAdsOff(true);
                getStorage().save(Resources.commonStorage, true);
            }

            // The analytics count is sent for every non-empty batch, whether or not ads were
            // turned off.
            int rewardedCount = getCoinsManager().getRewardedCount();
            getAnalytics().sendEvent("Promo Installed Count", "count", "" + rewardedCount);

            if (!adsOff && notificationReady) {
                String text = getLocale().get("interstitial_ads_are_turned_off");
                getHost().showMessage(text);

                for(Refreshable listener : adsOffListeners){
                    listener.refresh();
                }

                getAnalytics().sendEvent("ads_off", "group", Resources.commonStorage.getSto().getGroupIdAdsOff() + "");
                getAnalytics().sendEvent("ads_turned_off", "count", "" + rewardedCount);
            }
        }
    }

    public void addNetworkListener(NetworkListener listener) {
        if (!networkListeners.contains(listener)) {
            networkListeners.add(listener);
        }
    }

    public void removeNetworkListener(NetworkListener listener) {
        networkListeners.remove(listener);
    }

    /**
     * A repeated status is logged but ignored; a new one is stored first, then sent to every
     * listener in registration order.
     */
    @Override
    public void mainNetworkStatusChanged(NetworkMonitor.NetworkStatus status) {
        Logger.getInstance().debug("Game: mainNetworkStatusChanged newStatus:" + status + " networkType:" + networkStatus);

        if (status != networkStatus) {
            Logger.getInstance().debug("Game: mainNetworkStatusChanged apply newStatus:" + status);

            networkStatus = status;

            for (NetworkListener listener : networkListeners) {
                listener.networkStatusChanged(networkStatus);
            }
        }
    }

    /**
     * Only the win-screen interstitial and the two text-dialog placements follow the ads-off
     * rules; every other placement is never disabled here.
     */
    public boolean isAdDisabled(AdModels.AdPlacement placement) {
        boolean result = false;

        switch (placement) {
            case GAME_WIN_SCREEN_INTERSTITIAL: {
                result = isAdsBlocked();
                break;
            }
            case IN_GAME_TEXT_DIALOG: {
                result = isAdsBlocked();
                break;
            }
            case END_PACK_TEXT_DIALOG:{
                result = isAdsBlocked();
                break;
            }
            default: {
                result = false;
            }
        }
        return result;
    }

    public boolean isAdsOff() {
        return Resources.commonStorage.getSto().isAdsOff();
    }

    /**
     * Ads count as blocked once the install threshold is met, even before onRewardsReady has saved
     * the ads-off flag.
     */
    public boolean isAdsBlocked() {
        boolean adsOff = isAdsOff();
        boolean thresholdReached = hasReachedAdsOffThreshold();
        return adsOff || thresholdReached;
    }

    public int getInstallCount() {
        return getCoinsManager().getRewardedCount();
    }

    /**
     * If the group needs 0 installs, this is always true.
     */
    public boolean hasReachedAdsOffThreshold() {
        return getInstallCount() >= getAdsOffInstallsNeeded();
    }

    /**
     * Groups 1 to 4 map to their own install counts from the game data; any other group id, such
     * as 0 or 5, falls back to the group 2 value.
     */
    public int getAdsOffInstallsNeeded() {
        int adsOffInstallsNeeded = 0;

        switch (Resources.commonStorage.getSto().getGroupIdAdsOff()) {
            case 1: {
                adsOffInstallsNeeded = getGameData().getGroup1AdsOffInstalls();
                break;
            }
            case 2: {
                adsOffInstallsNeeded = getGameData().getGroup2AdsOffInstalls();
                break;
            }
            case 3: {
                adsOffInstallsNeeded = getGameData().getGroup3AdsOffInstalls();
                break;
            }
            case 4: {
                adsOffInstallsNeeded = getGameData().getGroup4AdsOffInstalls();
                break;
            }
            default: {
                adsOffInstallsNeeded = getGameData().getGroup2AdsOffInstalls();
            }
        }

        return adsOffInstallsNeeded;
    }

    public NetworkMonitor getNetworkMonitor() {
        return getHost().getNetworkMonitor();
    }

    public NetworkNotifier getNetworkNotifier() {
        return networkNotifier;
    }

    /**
     * Each onApp* method forwards the same event to every listener in the set.
     */
    @Override
    public void onAppCreate() {
        for (LifecycleListener lifecycleListener : lifecycleListeners) {
            lifecycleListener.onAppCreate();
        }
    }

    @Override
    public void onAppStart() {
        for (LifecycleListener lifecycleListener : lifecycleListeners) {
            lifecycleListener.onAppStart();
        }

    }

    @Override
    public void onAppResume() {
        for (LifecycleListener lifecycleListener : lifecycleListeners) {
            lifecycleListener.onAppResume();
        }
    }

    @Override
    public void onAppPause() {
        for (LifecycleListener lifecycleListener : lifecycleListeners) {
            lifecycleListener.onAppPause();
        }
    }

    @Override
    public void onAppStop() {
        for (LifecycleListener lifecycleListener : lifecycleListeners) {
            lifecycleListener.onAppStop();
        }
    }

    @Override
    public void onAppDestroy() {
        for (LifecycleListener lifecycleListener : lifecycleListeners) {
            lifecycleListener.onAppDestroy();
        }
    }

    @Override
    public void onAppRestart() {
        for (LifecycleListener lifecycleListener : lifecycleListeners) {
            lifecycleListener.onAppRestart();
        }
    }

    /**
     * Flips the stored sound flag and saves it immediately; a second call restores the old value.
     */
    public void toggleSound() {
        boolean soundOn = !isSoundOn();
        Resources.commonStorage.getSto().setSoundOn(soundOn);
        getStorage().save(Resources.commonStorage, true);
    }

    public boolean isSoundOn() {
        return Resources.commonStorage.getSto().isSoundOn();
    }

    /**
     * Hands the action to the config.
     */
    @Override
    public void onHostAction() {
        getHost().performHostAction();
    }

}
