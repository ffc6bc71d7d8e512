/*
 * Initializes Chartboost, RevMob, AdBuddiz and Vungle with keys from an AdProvider, forwards
 * Activity lifecycle calls to them, and routes each network's callbacks back into fields shared by
 * all the listeners. The preloading flag decides whether showAd and the listeners display at once
 * or park a Runnable in pendingShow. resume() consumes that Runnable after a random delay, or else
 * starts a direct load. A load failure adds the network to failedTypes and asks the provider for
 * another part with that set passed as excluded types, for up to three retries. When an ad is
 * closed, the listeners call loadInterstitial to begin the next preload, and SELF_GAME parts are
 * routed through a SelfPromoController for each placement.
 */
package com.alvovia.advar.ads;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.widget.FrameLayout;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;
import com.purplebrain.adbuddiz.sdk.AdBuddizDelegate;
import com.purplebrain.adbuddiz.sdk.AdBuddizError;
import com.alvovia.advar.ad.listener.AdEventListener;
import com.alvovia.common.AdModels.AdFetchMode;
import com.alvovia.common.AdModels.AdNetwork;
import com.alvovia.common.AdModels.AdPlacement;
import com.alvovia.coins.RewardService;
import com.alvovia.common.ads.storage.v2.AdAppKey;
import com.alvovia.common.ads.storage.v2.AdPart;
import com.alvovia.common.ads.storage.v2.AdSelfPromoInterstitialToDialogPart;
import com.revmob.RevMob;
import com.revmob.RevMobAdsListener;
import com.revmob.ads.fullscreen.RevMobFullscreen;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Drives one interstitial placement across several ad SDKs. A preload picks an AdPart and parks a
 * pending show. resume() then either runs that show or loads and shows directly. Most entry points
 * do nothing once onDestroy has set destroyed.
 */
public class InterstitialManager implements AdProviderListener, AdLifecycle {
    /**
     * Supplies ad parts, per-network app keys, and the switches read here: isPreloadIntst,
     * isAdDisabled, isPrvtIntstInGp, isLoadAnthrAdIfFail, and the pause range used for the show
     * delay.
     */
    private AdProvider adSettings;
    /**
     * Stamped when a preload starts. resume() compares it against the current time to decide
     * whether an unfinished preload is still recent, meaning under 10000 ms old.
     */
    private long lastPreloadTime;    
    /**
     * Holds one SelfPromoController per placement, created on first use by getDialogManager and
     * destroyed together in onDestroy.
     */
    private Map<AdPlacement, SelfPromoController> dialogManagers;
    /**
     * Holds the part picked by the latest direct load, or the preloaded part taken over by
     * showPreloaded. Here it is only read back in log messages.
     */
    private AdPart lastAdData;
    /**
     * Non-null while a preload holds a chosen part, which makes loadIfIdle skip further preloads.
     * It is cleared by a direct load, by showPreloaded, by a recent-preload reset in resume(), and
     * after too many failures.
     */
    private AdPart preloadedAdData;
    /**
     * Holds the show parked during a preload, either by a SELF_GAME preload, by showAd, or by an
     * AdMob or RevMob load callback. Each setPendingShow call replaces the previous one.
     */
    private Runnable pendingShow;
    /**
     * Collects the networks that failed since the last resume() and is passed as the excluded set
     * on each retry. Because addAdType adds into the set it is given, SELF_GAME exclusions can
     * also land in this set.
     */
    private Set<AdNetwork> failedTypes;
    /**
     * Counts failures since the last resume() or the last reset. A value above 3 stops retrying.
     */
    private int failCount = 0;
    /**
     * Set by pause() and cleared by resume(). canShowAd reads it only when isPrvtIntstInGp() is
     * true.
     */
    private boolean showBlocked = false;
    /**
     * Selects between the two modes. When true, showAd and the load callbacks park a pendingShow.
     * When false, they display immediately.
     */
    private boolean preloading = false;
    /**
     * Set when RevMob reports a displayed fullscreen and cleared on dismiss or click. isReady()
     * reads and clears it.
     */
    private boolean revMobShowing = false;
    /**
     * Marks a real AdBuddiz show attempt. didFailToShowAd counts a failure only while it is true.
     */
    private boolean adBuddizShowing = false;
    boolean startPending = false;
    private AdPlacement placement;
    protected Random random;
    /**
     * Assigned on the UI thread, so it is bound to the main looper. It is used only by
     * showPreloaded to post delayed shows.
     */
    protected Handler handler;
    private Activity activity;
    /**
     * Created once, with the ad unit id of the first ADMOB part. Later ADMOB parts reuse this
     * instance and its listener, so their ids are not applied.
     */
    protected InterstitialAd admobInterstitial;
    protected FrameLayout adContainer;
    private RevMob revMob;
    private RevMobFullscreen revMobFullscreen;
    /**
     * Networks whose setup finished. initSdks skips them, and onPause and onResume check VUNGLE
     * here before touching vunglePub.
     */
    private Set<AdNetwork> initializedTypes;
    /**
     * Set only by onDestroy. The load, preload, show, resume and failure paths check it and then
     * do nothing.
     */
    private boolean destroyed;
    /**
     * Passed to initSdks from the constructor and from onProviderUpdated.
     */
    protected boolean forceReload;
    private AdEventListener adPolicy;
    
    /**
     * Obtained in initSdks. onPause and onResume call it only when VUNGLE is marked initialized.
     */
    private VunglePub vunglePub; 

    public InterstitialManager(AdPlacement placement, Activity activity,
            AdProvider adSettings, AdEventListener adPolicy,
            boolean forceReloadSdk) {
        this.placement = placement;
        this.activity = activity;
        this.adSettings = adSettings;
        this.adPolicy=adPolicy;
        this.destroyed = false;
        this.forceReload = forceReloadSdk;
        // Handler() binds to the looper of the thread that creates it. Posting the creation to the
        // UI thread keeps delayed shows on the main thread, and runOnUiThread runs the Runnable
        // immediately when the constructor is already on that thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handler = new Handler();
            }
        });
        // Seeded with the clock. Its only use is picking the delay between the pause bounds in
        // showPreloaded.
        this.random = new Random(System.currentTimeMillis());
        this.failedTypes = new HashSet<AdNetwork>();
        this.dialogManagers = new HashMap<AdPlacement, SelfPromoController>();
        this.adContainer = new FrameLayout(activity);
        this.initializedTypes = new HashSet<AdNetwork>();
        // SDKs without an app key stay unmarked here and are tried again when onProviderUpdated
        // receives this same provider.
        initSdks(this.forceReload);
        // onStart consumes this flag once and starts the first preload there rather than in the
        // constructor.
        startPending = true;
    }

    /**
     * Returns null for a null placement. Otherwise it returns the cached controller, or creates
     * one with COINS rewards and caches it, so every caller with the same placement shares one
     * instance.
     */
    private SelfPromoController getDialogManager(AdPlacement where) {
        SelfPromoController res = null;
        if (where != null) {
            res = dialogManagers.get(where);
            if (res == null) {
                res = new SelfPromoController(where, activity,
                		adSettings, null, null, RewardService.RewardType.COINS);
                dialogManagers.put(where, res);
            }
        }
        return res;
    }

    public boolean isInitialized(AdNetwork adType){
        return initializedTypes.contains(adType);
    }
    public void markInitialized(AdNetwork adType){
        initializedTypes.add(adType);   
    }
    /**
     * Each SDK sits in its own try, so a failure in one does not stop the rest. A network is
     * marked initialized only after its setup succeeds. A later call, such as from
     * onProviderUpdated, therefore retries the networks that were skipped or threw.
     */
    public void initSdks(boolean newSdk) {
        if (!destroyed) {
            // Chartboost is set up only when a key exists. Without one it stays unmarked and is
            // retried on the next initSdks call.
            try {// Chartboost
                AdNetwork netType = AdNetwork.CHARTBOOST;
                if (!isInitialized(netType)) {
                    AdAppKey appKey = adSettings.getAppKey(netType);
                    if (appKey != null) {
                        Chartboost.startWithAppId(activity, appKey.getKey(),
                                appKey.getKey2());
                        Chartboost.setDelegate(new ChartboostListener());
                        Chartboost.onCreate(activity);
                        this.markInitialized(netType);
                    }
                }
            } catch (Exception e) {
                Log.e("advar varrav",
                        "InterstitialManager: onCreate cannot Chartboost e:" + e,
                        e);
            }
            // RevMob starts with or without an app key and is marked in both cases, so only an
            // exception leaves it for a retry.
            try {// RevMob
                AdNetwork netType = AdNetwork.REVMOB;
                if (!isInitialized(netType)) {
                    AdAppKey appKey = adSettings.getAppKey(netType);
                    if (appKey != null) {
                        this.revMob = RevMob.start(activity, appKey.getKey());
                    } else {
                        this.revMob = RevMob.start(activity);
                    }
                    markInitialized(netType);
                }
            } catch (Exception e) {
                Log.e("advar varrav",
                        "InterstitialManager: onCreate cannot RevMob e:" + e, e);
            }
            try {
                AdNetwork netType = AdNetwork.ADBUDDIZ;
                if (!isInitialized(netType)) {
                    AdAppKey appKey = adSettings.getAppKey(netType);
                    if (appKey != null) {
                        // Reset so that no AdBuddiz failure is counted before a real show attempt
                        // sets the flag.
                        this.adBuddizShowing = false;
                        AdBuddiz.setPublisherKey(appKey.getKey());
                        AdBuddiz.setDelegate(new AdBuddizListener());
                        AdBuddiz.cacheAds(activity);
                        markInitialized(netType);
                    }
                }
            } catch (Exception e) {
                Log.e("advar varrav",
                        "InterstitialManager: onCreate cannot AdBuddiz e:" + e,
                        e);
            }
            try {
                AdNetwork netType = AdNetwork.VUNGLE;
                if (!isInitialized(netType)) {
                    // vunglePub is fetched before the key check. Listeners and the initialized
                    // mark are set only when a key exists, and onPause and onResume rely on that
                    // mark.
                    vunglePub = VunglePub.getInstance();
                    AdAppKey appKey = adSettings.getAppKey(netType);
                    if (appKey != null) {
                        // A false result from init is only logged. The listener is still attached
                        // and VUNGLE is still marked initialized.
                        if (!vunglePub.init(activity, appKey.getKey())) {
                            Log.e("advar varrav",
                                    "InterstitialManager: onCreate VunglePub !inited");
                        }
                        vunglePub.setEventListeners(new VungleListener());
                        markInitialized(netType);
                    }
                }
            } catch (Exception e) {
                Log.e("advar varrav",
                        "InterstitialManager: onCreate cannot VunglePub.init e:" + e,
                        e);
            }
        }
    }

    /**
     * Starts the next preload after an ad closes, after onStart, or from self-promo paths. Its
     * effect depends on loadIfIdle's conditions.
     */
    public void loadInterstitial() {
        loadIfIdle(null);
    }
    /**
     * Preloads only when the provider enables preloading and no part is held. For example, a
     * second call while preloadedAdData is set does nothing, so dismiss callbacks cannot stack
     * preloads.
     */
    private void loadIfIdle(Set<AdNetwork> failedTypes) {
        if (adSettings.isPreloadIntst() && preloadedAdData == null) {
            preloadAndShowInterstitial(failedTypes);
        }
    }

    /**
     * Chartboost requires its onStart on every Activity start, so that call is kept separate from
     * the one-time preload below.
     */
    public void onStart() {
        try {
            Chartboost.onStart(activity);
        } catch (Exception e) {
            Log.e("advar varrav",
                    "InterstitialManager: cannot Chartboost in onStart e:" + e, e);
        }
        // Only the first onStart after construction triggers a load.
        if (startPending){
            startPending=false;
            loadInterstitial();
        }
    }

    public void onStop() {
        try {
            Chartboost.onStop(activity);
        } catch (Exception e) {
            Log.e("advar varrav", "InterstitialManager: onStop Chartboost"
                    + " lastInterstitialAdData: " + lastAdData + " e:" + e,
                    e);
        }
    }

    /**
     * destroyed is set before any teardown, so SDK callbacks that arrive during or after teardown
     * fall through the destroyed checks instead of reusing the controllers or the activity.
     */
    public void onDestroy() {
        this.destroyed = true;
        try {
            for (SelfPromoController dialogManager : dialogManagers.values()) {
                dialogManager.destroy();
            }
        } catch (Exception e) {
            Log.e("advar varrav", "InterstitialManager: onStop "
                    + "!dialogManager.onDestroy" + " lastInterstitialAdData: "
                    + lastAdData + " e:" + e, e);
        }

        try {
            Chartboost.onDestroy(activity);
        } catch (Exception e) {
            Log.e("advar varrav", "InterstitialManager: onDestroy Chartboost"
                    + " lastInterstitialAdData: " + lastAdData + " e:" + e,
                    e);
        }
        try {
            AdBuddiz.onDestroy();
        } catch (Exception e) {
            Log.e("advar varrav", "InterstitialManager: onDestroy AdBuddiz"
                    + " lastInterstitialAdData: " + lastAdData + " e:" + e,
                    e);
        }
        // Dropped last, after the SDKs that received it have been told to tear down.
        activity = null;
    }

    /**
     * Vungle is forwarded only when VUNGLE is marked initialized. Each SDK has its own try, so a
     * Vungle error still lets Chartboost pause.
     */
    public void onPause() {
        try {
            if (isInitialized(AdNetwork.VUNGLE)) {
                vunglePub.onPause();
            }
        } catch (Exception e) {
            Log.e("advar varrav", "InterstitialManager: onPause e:" + e, e);
        }
        try {
            Chartboost.onPause(activity);
        } catch (Exception e) {
            Log.e("advar varrav", "InterstitialManager: onPause e:" + e, e);
        }
    }

    /**
     * Mirrors onPause: Vungle runs first and only when initialized, and each SDK has its own try.
     */
    public void onResume() {
        try {
            if (isInitialized(AdNetwork.VUNGLE)) {
                vunglePub.onResume();
            }
        } catch (Exception e) {
            Log.e("advar varrav", "InterstitialManager: onResume vu e:" + e,
                    e);
        }
        try {
            Chartboost.onResume(activity);
        } catch (Exception e) {
            Log.e("advar varrav", "InterstitialManager: onPause e:" + e, e);
        }
    }

    // Reports whether a RevMob fullscreen was showing and clears that mark.
    @Override
    public boolean isReady(){
        boolean wasReady = false;
        if (revMobShowing) {
            revMobShowing = false;
            wasReady = true;
        }
        return wasReady;
    }

    @Override
    public boolean onBackPressed() {
        // Returns Chartboost's answer on whether it handled the back press. chartboostBackPressed
        // turns any exception into false, so the caller then handles the press itself.
        return chartboostBackPressed();
    }

    private boolean chartboostBackPressed() {
        boolean result=false;
    	try {
             result = Chartboost.onBackPressed();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Only blocks later shows through canShowAd, and only when isPrvtIntstInGp() is true. Nothing
     * already parked or loading is cancelled.
     */
    @Override
    public void pause() {
        showBlocked = true;
    }
    
    /**
     * Clears preload state first, so that showAd and the callbacks display at once instead of
     * parking. For SELF_GAME, every retry adds SELF_GAME to the excluded set passed to getAdPart
     * before asking again.
     */
    private void loadAndShowInterstitial(final Set<AdNetwork> excludedTypes) {
        if (!destroyed) {
            preloading = false;
            preloadedAdData = null;
            lastAdData = adSettings.getAdPart(placement, excludedTypes,
                    AdFetchMode.DEVIDE);
            final AdNetwork netType = lastAdData.getAdType();
            if (netType == null) {
                Log.e("advar varrav",
                        "InterstitialManager loadAndShowInterstitial adType==null"
                                + " lastInterstitialAdData:" + lastAdData);
            } else {
                switch (netType) {
                case SELF_GAME:
                    if (lastAdData instanceof AdSelfPromoInterstitialToDialogPart) {
                        AdPlacement dialogWhere = ((AdSelfPromoInterstitialToDialogPart) lastAdData)
                                .getWhere();
                        SelfPromoController dialogManager = getDialogManager(dialogWhere);
                        if (dialogManager != null) {
                            // A SITE promo sends the search on to the next network. Any other
                            // promo type starts a preload through loadInterstitial instead of
                            // showing anything now.
                            AdPart adPart = dialogManager.getPromoPart(true);
                            if (adPart.getAdType() == AdNetwork.SITE) {
                                Set<AdNetwork> newSet = addAdType(excludedTypes,
                                        netType);
                                loadAndShowInterstitial(newSet);
                            } else {
                            	loadInterstitial();
                            }
                        } else {
                            Log.e("advar varrav",
                                    "InterstitialManager loadAndShowInterstitial no such dialogManager"
                                            + " lastInterstitialAdData:"
                                            + lastAdData + " dialogWhere:"
                                            + dialogWhere);
                            Set<AdNetwork> newSet = addAdType(excludedTypes,
                                    netType);
                            loadAndShowInterstitial(newSet);
                        }
                    } else {
                        Log.e("advar varrav",
                                "InterstitialManager loadAndShowInterstitial "
                                        + "no implementation lastInterstitialAdData:"
                                        + lastAdData);
                        Set<AdNetwork> newSet = addAdType(excludedTypes,
                                netType);
                        loadAndShowInterstitial(newSet);
                    }
                    break;
                // A SITE part is neither shown nor loaded, so the call ends with no ad.
                case SITE:
                    break;
                default:
                    // Because preloading was set false above, the network's load result is
                    // displayed directly.
                    showAd(lastAdData);
                    break;
                }
            }
        }
    }
    /**
     * Runs or schedules the show parked by a preload. Returns true whenever a pending show
     * existed, even when isAdDisabled(placement) drops it without running. In that case resume() starts
     * no load of its own.
     */
    private boolean showPreloaded() {
        boolean showed = false;
        if (pendingShow != null) {
            // The preloaded part becomes lastAdData, and preload state is cleared before the
            // parked show runs, so callbacks it triggers behave as direct shows.
            lastAdData = preloadedAdData;
            preloadedAdData = null;
            preloading = false;
            if (adSettings.isAdDisabled(placement)) {
                pendingShow = null;
            } else {                
                // Delay in milliseconds, drawn from [getPausePreloadMin(), getPausePreloadMax()). For
                // example, 200 and 1000 with nextFloat() 0.5 give 200 + (int)(0.5 * 800) = 600. A
                // result of zero or less runs the show inline.
                int delay=(adSettings.getPausePreloadMin()+(int)(this.random.nextFloat()*(adSettings.getPausePreloadMax()-adSettings.getPausePreloadMin())));
                if (delay>0){
                    // The Runnable runs on the main thread after the delay. pendingShow is cleared
                    // right after, so a second resume() does not run it again.
                    handler.postDelayed(pendingShow, delay);
                }else{
                    pendingShow.run();                    
                }
                pendingShow = null;
            }
            showed = true;
        }
        return showed;
    }


    @Override
    public void resume() {
        if (!destroyed) {
            try {
                this.showBlocked = false;
                failCount = 0;
                failedTypes.clear();
                if (!showPreloaded()) {
                    // Checks whether the last preload started less than 10000 ms ago. For example,
                    // 4000 ms ago gives true, while 12000 ms ago gives false and starts a fresh
                    // load.
                    boolean timeForShow = System.currentTimeMillis()
                                    - this.lastPreloadTime < 10000;
                    // A recent preload that has not parked a show yet is switched to direct mode.
                    // A later AdMob or RevMob load callback then sees preloading false and shows
                    // at once, and no second load is started.
                    if (preloading && timeForShow){
                        preloadedAdData = null;
                        preloading = false;
                    }else{                        
                        loadAndShowInterstitial(null);
                    }
                }                
                
            } catch (Exception e) {
                Log.e("advar varrav",
                    "InterstitialManager: callInterstitial cannot call interstitial e:"
                        + e, e);
            }
        }
    }

    /**
     * Picks a part and starts loading it with preloading set, so showAd and the listeners park a
     * pending show for resume() instead of displaying. lastPreloadTime is stamped here and read by
     * resume().
     */
    private void preloadAndShowInterstitial(final Set<AdNetwork> excludedTypes) {
        if (!destroyed) {
            try {
                this.lastPreloadTime = System.currentTimeMillis();
                this.preloading = true;                
                // Clears any earlier parked show so that it cannot run for the part about to be
                // chosen.
                pendingShow = null;
                preloadedAdData = adSettings.getAdPart(
                        placement, excludedTypes, AdFetchMode.DEVIDE);
                final AdNetwork netType = preloadedAdData
                        .getAdType();
                if (netType == null) {
                    Log.e("advar varrav",
                            "preloadedInterstitialAdData adType == null :"
                                    + preloadedAdData);
                } else {
                    switch (netType) {
                    case SELF_GAME:                        
                        if (preloadedAdData instanceof AdSelfPromoInterstitialToDialogPart) {
                            AdPlacement dialogWhere = ((AdSelfPromoInterstitialToDialogPart) preloadedAdData)
                                    .getWhere();                            
                            final SelfPromoController dialogManager = getDialogManager(dialogWhere);
                            if (dialogManager != null) {
                                // An unavailable self-promo excludes SELF_GAME and immediately
                                // preloads from the remaining networks.
                                if (dialogManager.isSelfPromoAvailable()) {
                                    setPendingShow(new Runnable() {
                                        @Override
                                        public void run() {                                            
                                            // Runs at show time, after showPreloaded has cleared
                                            // preloadedAdData, so loadInterstitial here can start
                                            // a fresh preload. A non-SELF_GAME promo makes it load
                                            // and show another network directly.
                                            AdPart adPart = dialogManager
                                                    .fetchPromoPart();
                                            if (adPart.getAdType() == AdNetwork.SELF_GAME) {
                                                loadInterstitial();
                                            } else {
                                                Set<AdNetwork> newSet = addAdType(
                                                        excludedTypes,
                                                        netType);
                                                loadAndShowInterstitial(newSet);
                                            }
                                        }
                                    });
                                } else {
                                    Set<AdNetwork> newSet = addAdType(excludedTypes,
                                            netType);
                                    preloadAndShowInterstitial(newSet);                                    
                                }
                            } else {
                                Log.e("advar varrav",
                                        "InterstitialManager preloadAndShowInterstitial no such dialogManager"
                                                + " preloadedInterstitialAdData:"
                                                + preloadedAdData + " dialogWhere:"
                                                + dialogWhere);
                                Set<AdNetwork> newSet = addAdType(excludedTypes,
                                        netType);
                                preloadAndShowInterstitial(newSet);
                            }
                        } else {
                            Log.e("advar varrav",
                                    "InterstitialManager preloadAndShowInterstitial "
                                            + "no implementation preloadedInterstitialAdData:"
                                            + preloadedAdData);
                            Set<AdNetwork> newSet = addAdType(excludedTypes,
                                    netType);
                            preloadAndShowInterstitial(newSet);
                        }
                        break;
                    case SITE:
                        break;
                    default:
                                // preloading is true at this point, so the network's result is
                                // parked in pendingShow instead of displayed, unless a resume()
                                // clears the flag first.
                                showAd(preloadedAdData);                    
                                break;
                    }
                }
            } catch (Exception e) {
                Log.e("advar varrav",
                        "InterstitialManager: preloadedInterstitialAdData e:"
                                + e, e);
            }
        }
    }

    /**
     * Only a null set is replaced by a new one. Otherwise netType is added to the caller's own set
     * and that same set is returned, so shared sets such as failedTypes grow too.
     */
    private Set<AdNetwork> addAdType(Set<AdNetwork> excludedTypes,
            final AdNetwork netType) {
        Set<AdNetwork> newSet = null;
        if (excludedTypes == null){
            newSet = new HashSet<AdNetwork>();
            newSet.add(netType);
        }else{
            newSet = excludedTypes;
            newSet.add(netType);
        }
        return newSet;
    }
    /**
     * The work is posted to the UI thread. The Runnable reads preloading when it runs, not when
     * showAd is called, so a resume() in between changes whether the ad is shown or parked.
     */
    private void showAd(final AdPart adData) {
        if (!destroyed) {
           
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String adId = adData.getId();
                    final AdNetwork netType = adData.getAdType();
                    if (netType == null) {
                        Log.e("advar varrav",
                                "InterstitialManager cannot addInterstitialAd"
                                        + " null interstitialAdData:"
                                        + String.valueOf(adData));
                    } else {
                        switch (netType) {
                        case ADMOB:
                            if (admobInterstitial == null) {
                                admobInterstitial = new InterstitialAd(
                                        activity);
                                admobInterstitial.setAdUnitId(adId);
                                admobInterstitial.setAdListener(new AdMobListener());
                            }
                            AdRequest adRequest = new AdRequest.Builder()
                                    .build();
                            // The result arrives through AdMobListener: onAdLoaded shows or parks,
                            // and onAdFailedToLoad counts a failure.
                            admobInterstitial.loadAd(adRequest);
                            break;
                        case REVMOB:
                            // A null id uses RevMob's default placement. onRevMobAdReceived then
                            // shows or parks the fullscreen.
                            if (adId!=null){
                                revMobFullscreen = revMob.createFullscreen(activity, adId,new RevMobListener());
                            }else{
                                revMobFullscreen = revMob.createFullscreen(activity,new RevMobListener());
                            }
                            break;
                        case CHARTBOOST:
                            // A sub-type other than "interstitial" or "moreApps" does nothing
                            // here, with no failure counted and no retry.
                            if (!preloading) {
                                if ("interstitial".equals(adData.getSubTypeId())) {
                                    Chartboost.showInterstitial(placement
                                            .getLocation());
                                } else if ("moreApps".equals(adData
                                            .getSubTypeId())) {
                                    Chartboost.showMoreApps(placement.getLocation());
                                }
                            }else {
                                if ("interstitial".equals(adData.getSubTypeId())) {
                                    // The parked show checks the cache when it runs. If nothing is
                                    // cached, it caches again and reports a Chartboost failure,
                                    // which can lead to a retry.
                                    Chartboost.cacheInterstitial(placement
                                            .getLocation());
                                    setPendingShow(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (Chartboost.hasInterstitial(placement
                                                    .getLocation())) {
                                                Chartboost
                                                        .showInterstitial(placement
                                                                .getLocation());
                                            } else {
                                                Chartboost
                                                        .cacheInterstitial(placement
                                                                .getLocation());
                                                onAdFailedToLoad(AdNetwork.CHARTBOOST);
                                            }
                                        }
                                    });
                                } else if ("moreApps".equals(adData
                                        .getSubTypeId())) {
                                    // The parked moreApps show runs without checking whether
                                    // anything was cached.
                                    Chartboost.cacheMoreApps(placement.getLocation());
                                    setPendingShow(new Runnable() {
                                        @Override
                                        public void run() {
                                            Chartboost
                                                    .showMoreApps(placement
                                                            .getLocation());
                                        }
                                    });
                                }
                            }
                            break;
                         
                        case ADBUDDIZ:
                            if (!preloading) {
                                // The flag is set before showing so that a failure AdBuddiz
                                // reports for this attempt counts as a load failure.
                                adBuddizShowing = true;
                                AdBuddiz.showAd(activity);
                            } else {
                                // Kept false while only parked, so AdBuddiz failures reported
                                // before the parked show runs are ignored.
                                adBuddizShowing = false;//just a mark for flow
                                setPendingShow(new Runnable() {
                                    @Override
                                    public void run() {
                                        adBuddizShowing = true;
                                        AdBuddiz.showAd(activity);
                                    }
                                });
                            }
                            break;
                        case VUNGLE:
                            // Vungle plays or parks directly. No load callback sits in between, so
                            // a missing ad shows up through onAdUnavailable.
                            if (!preloading) {
                                    vunglePub.playAd();
                            } else {
                                setPendingShow(new Runnable() {
                                    @Override
                                    public void run() {
                                            vunglePub.playAd();
                                    }
                                });
                            }
                            break;
                          
                        default:
                           // An unhandled network is only logged. No failure is counted, so no
                           // retry happens.
                           Log.e("advar varrav",
                                    "InterstitialManager cannot addInterstitialAd"
                                            + " unknown interstitialAdData:"
                                            + String.valueOf(adData));
                            break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns false once destroyed, and when the ad data sets prvtIntstInGp and either a preload is
     * running or shows are blocked. Without that setting, it otherwise allows.
     */
    private boolean canShowAd(AdNetwork netType){
        boolean should = !destroyed;
        if (adSettings.isPrvtIntstInGp()) {
            if (preloading) {
                should = false;
            } else if (showBlocked) {
                should = false;
            }
        }
        return should;
    }
    @Override
    public void onProviderUpdated(AdProvider adProvider) {
        if (this.adSettings==adProvider){
            initSdks(this.forceReload);
        }
    }
    /**
     * Overwrites any earlier parked show, so only the latest callback's Runnable survives.
     */
    private void setPendingShow(Runnable runnable) {
        pendingShow = runnable;
    }
    /**
     * Failures are counted and retried only when adSettings.isLoadAnthrAdIfFail() is true; otherwise nothing
     * happens. Each failure adds its network to failedTypes and retries in the current mode. For
     * example, three failures give three retries, and the fourth drops the preload and resets the
     * count.
     */
    private void onAdFailedToLoad(AdNetwork adType) {
        if (!destroyed) {
            try {
                if (adSettings.isLoadAnthrAdIfFail()) {
                    failCount++;
                    failedTypes.add(adType);
                    if (failCount > 3) {
                        preloadedAdData = null;
                        preloading = false;
                        failCount = 0;
                        failedTypes.clear();
                    } else {
                        // The retry follows the current mode: a preload stays a preload, and a
                        // direct load stays direct. In both cases failedTypes is passed as the
                        // excluded set.
                        if (preloading) {
                            preloadAndShowInterstitial(failedTypes);
                        } else {
                            loadAndShowInterstitial(failedTypes);
                        }
                    }
                } 
            } catch (Exception e) {
                Log.e("advar varrav", "error in failLoad adType:"
                        + adType + " e:" + e, e);
            }
        }
    }    
    /**
     * AdMob
     */
    class AdMobListener extends AdListener {
        /**
         * Shared by the direct and parked paths. canShowAd and the null check are evaluated only
         * when it runs.
         */
        Runnable showWhenReady = new Runnable() {
            @Override
            public void run() {
                // Calls show() on the interstitial only if canShowAd allows it at run time.
                if (canShowAd(AdNetwork.ADMOB) && admobInterstitial != null) {
                    admobInterstitial.show();
                }
            }
        };

        @Override
        public void onAdLoaded() {
            try {
                if (preloading) {
                    // During a preload, showing is left to resume() by parking this Runnable.
                    setPendingShow(showWhenReady);
                } else {
                    showWhenReady.run();
                }
            } catch (Exception e) {
                Log.e("advar varrav",
                        "InterstitialManager: onReceiveAd cannot show interstitial e:"
                                + e + " isPreloading:" + preloading, e);
            }
        }

        @Override
        public void onAdFailedToLoad(int error) {
            InterstitialManager.this.onAdFailedToLoad(AdNetwork.ADMOB);
        }

        @Override
        public void onAdClosed() {
            // Closing an AdMob ad starts the next preload, subject to loadIfIdle's conditions.
            loadInterstitial();
        }
    }
    class RevMobListener extends RevMobAdsListener {
        Runnable showWhenReady = new Runnable() {
            @Override
            public void run() {
                // Like AdMob: the fullscreen is shown only if canShowAd allows it at run time and
                // one was created.
                if (canShowAd(AdNetwork.REVMOB) && revMobFullscreen!=null) {
                    revMobFullscreen.show();
                }
            }
        };
        @Override
        public void onRevMobSessionIsStarted() {
        }
        @Override
        public void onRevMobSessionNotStarted(String message) {
        }
        @Override
        public void onRevMobAdReceived() {
            try {
                if (preloading) {
                    setPendingShow(showWhenReady);
                } else {
                    showWhenReady.run();
                }
            } catch (Exception e) {
                Log.e("advar varrav",
                        "InterstitialManager: onReceiveAd cannot show inmobi interstitial e:" + e,
                        e);
            }
        }
        @Override
        public void onRevMobAdNotReceived(String message) {
            onAdFailedToLoad(AdNetwork.REVMOB);            
        }
        @Override
        public void onRevMobAdDisplayed() {
            // Records that a fullscreen is on screen, for isReady() to report.
            revMobShowing=true;
        }
        @Override
        public void onRevMobAdDismissed() {
            // Dismissal clears the mark before starting the next preload.
            revMobShowing=false;
            loadInterstitial();
        }
        @Override
        public void onRevMobAdClicked() {
            revMobShowing=false;
        }
        @Override
        public void onRevMobEulaIsShown() {
        }
        @Override
        public void onRevMobEulaWasAcceptedAndDismissed() {
        }
        @Override
        public void onRevMobEulaWasRejected() {
        }
    };
    class AdBuddizListener implements AdBuddizDelegate{
      @Override
      public void didCacheAd() {
      }
      @Override
      public void didShowAd() {
      }
      @Override
      public void didFailToShowAd( AdBuddizError error ) {
          // Failures while no real show attempt is marked are dropped, so a cache miss during a
          // preload causes no retry.
          if (adBuddizShowing){
            onAdFailedToLoad(AdNetwork.ADBUDDIZ);
          }
      }
      @Override
      public void didClick() {
      }
      @Override
      public void didHideAd() {
          // Hiding an AdBuddiz ad starts the next preload.
          loadInterstitial();
      }
  };class VungleListener implements EventListener{
     @Override
    public void onAdEnd(boolean wasSleeping){
        // The end of a Vungle ad starts the next preload, whether or not the app was sleeping.
        loadInterstitial();      
    }
    @Override
    public void onAdPlayableChanged(boolean isAdPlayable){
    }
    @Override
    public void onAdStart(){
    }
    @Override
    public void onAdUnavailable(java.lang.String reason){
        // Vungle has no separate load step, so an unavailable ad is counted as a load failure and
        // may trigger a retry.
        onAdFailedToLoad(AdNetwork.VUNGLE);
    }
    @Override
    public void onVideoView(boolean isCompletedView,int watchedMillis,int videoDurationMillis){
    }
  };
    /**
     * Chartboost
     */
    class ChartboostListener extends ChartboostDelegate {
        @Override
        public boolean shouldDisplayInterstitial(String location) {
            boolean should = false;
            try {
                if (!preloading) {
                    should = canShowAd(AdNetwork.CHARTBOOST);
                } 
            } catch (Exception e) {
                Log.e("advar varrav",
                        "InterstitialManager: shouldDisplayInterstitial chartboost interstitial e:" + e + " isPreloading:" + preloading, e);
            }
            return should;
        }

        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            // Both interstitial and moreApps load failures are reported as CHARTBOOST failures.
            onAdFailedToLoad(AdNetwork.CHARTBOOST);
        }

        @Override
        public void didDismissInterstitial(String location) {
            // Dismissing either an interstitial or moreApps starts the next preload.
            loadInterstitial();
        }

        @Override
        public void didDismissMoreApps(String location) {
            loadInterstitial();
        }

        @Override
        public void didCloseMoreApps(String location) {
        }

        @Override
        public void didCloseInterstitial(String location) {
        }

        @Override
        public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error) {
            onAdFailedToLoad(AdNetwork.CHARTBOOST);
        }
    };

}
