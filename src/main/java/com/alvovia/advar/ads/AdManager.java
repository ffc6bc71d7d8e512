/*
 * Chooses which ad source fills each placement from an ad configuration that is fetched from a
 * server, kept in preferences and otherwise taken from the host's built-in data, and sends
 * statistics pings. The constructor loads the stored configuration, builds the server chooser and
 * calls reload, which sends a "hello/" version check at most once per 30 minutes. The hello
 * callback requests "config/" only when the server reports a newer version, and saveAdVarData then
 * stores it and notifies listeners. getAdPart reads whatever getVarData currently returns and
 * draws a part by probability and weight. Subclasses decide which networks can show and how the
 * configuration response is encoded.
 */
package com.alvovia.advar.ads;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.StringUtils;
import com.alvovia.coins.RewardService;
import com.alvovia.advar.ad.AdVarSink;
import com.alvovia.common.AdModels.AdFetchMode;
import com.alvovia.common.AdModels.AdNetwork;
import com.alvovia.common.AdModels.AdPlacement;
import com.alvovia.common.ads.storage.promo.PromoAdPart;
import com.alvovia.common.ads.storage.v2.AdAppKey;
import com.alvovia.common.ads.storage.v2.AdBlock;
import com.alvovia.common.ads.storage.v2.AdBlockAdapter;
import com.alvovia.common.ads.storage.v2.AdPart;
import com.alvovia.common.ads.storage.v2.AdPartLoc;
import com.alvovia.common.ads.storage.v2.AdVarData;
import com.alvovia.common.download.AdRequestHandler;
import com.alvovia.common.download.DownloadCallback;
import com.alvovia.common.download.DownloadConfig;
import com.alvovia.common.download.FileDownloader;
import com.alvovia.common.download.ServerListSource;
import com.alvovia.common.locale.LocaleInfo;
import com.alvovia.common.network.NetworkListener;
import com.alvovia.common.network.NetworkMonitor;
import com.alvovia.common.storage.ServerInfo;
import com.alvovia.log.Logger;
import com.alvovia.game.AdConfig;
import com.alvovia.prefs.AdConfigProvider;
import com.alvovia.utils.ZipUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 *
 * Central class for all ad networks
 * It interact with ad networks and local advar. It makes decisions to use one or the other and who shows ads
 */
public abstract  class AdManager implements AdProvider, AdVarSink, NetworkListener {
    /**
     * Static counters shared by every instance; each is post-incremented into createFileName so
     * that successive requests of one kind get distinct file names, the first one using 0.
     */
    private static long helloCounter = 0L;
    private static long configCounter = 0L;
    private static long newInstallCounter = 0L;
    private static long promoCounter = 0L;
    private static long waitPromoCounter = 0L;
    protected AdHost appInfo;
    protected AdConfig prefs;
    protected RewardService rewardService;
    protected Random random;
    protected LocaleInfo localeInfo;
    protected List<AdProviderListener> listeners;
    private String adId;
    protected DownloadConfig serverChooser;
    protected Gson gson;
    private AdVarData defaultAdVarData;
    private AdVarData serverAdVarData;
    /**
     * All hello, config, install and promo requests go through this handler.
     */
    AdRequestHandler networkClient;
    /**
     * Starts at -1 and is compared in getAdId; while no id is known its value also ends up in the
     * fallback id.
     */
    int failCount = -1;
    /**
     * The one fallback part returned whenever getAdPart has nothing to choose, so every "no ad"
     * result is this same instance.
     */
    private AdPart blankPart = new AdPart(AdNetwork.SITE, null, "ad_si", 1, null);

    @Override
    public LocaleInfo getLocaleInfo() {
        return localeInfo;
    }

    public String getAdId() {
        // While no id is known and failCount is below 2, each call retries via defineAdvertiseId(false).
        // Failures are swallowed.
        if (adId == null && failCount < 2) {
            try {
                defineAdvertiseId(false);
            } catch (Exception ignored) {
            }
        }
        if (adId != null) {
            return adId;
        } else {
            // With no id the value still carries the counter, e.g. "null-1" when failCount is
            // unchanged, so request URLs never contain a bare null.
            return "null" + failCount;
        }
    }

    protected void setAdId(String adId) {
        this.adId = adId;
    }

    @Override
    public RewardService getCoinManager() {
        return rewardService;
    }

    /**
     * Order matters: gson must exist before loadStoredAdVarData parses with it, both data sets
     * must be set before the chooser reads servers through getVarData, and the chooser must exist
     * before reload may send a request.
     */
    public AdManager(String appName, AdHost appInfo, LocaleInfo localeInfo, AdConfigProvider prefs, RewardService rewardService, AdRequestHandler networkClient, boolean isUserEnabled)
    {
        this.appInfo = appInfo;
        this.localeInfo = localeInfo;
        this.prefs = prefs.getConfig(appName);
        this.rewardService = rewardService;
        this.networkClient = networkClient;
        this.listeners = new ArrayList<AdProviderListener>();
        rewardService.setAdVarSink(this);
        this.random = new Random(System.currentTimeMillis());

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(AdBlock.class, new AdBlockAdapter());
        this.gson = gsonBuilder.create();
        defaultAdVarData = appInfo.getAdVarData();
        serverAdVarData = loadStoredAdVarData();
        initServerChooser();
        this.reload();
        // Unlike in getAdId, an exception thrown by defineAdvertiseId here is not caught and
        // escapes the constructor.
        if (isUserEnabled)
        {
            defineAdvertiseId(true);
        }
    }


    private void initServerChooser() {
        Logger.getInstance().debug("AAdManager: initServerChooser");
        // The server list is read lazily through getVarData, so once server data has been saved
        // the chooser uses the server list from that data instead of the built-in one.
        serverChooser = new DownloadConfig(new ServerListSource<ServerInfo>() {
            @Override
            public List<ServerInfo> getServers() {
                return getVarData().getAdVarServers();
            }
        });
    }

    public void addListener(AdProviderListener listener) {
        // Duplicates are ignored, so a listener gets one onProviderUpdated call per saved
        // configuration.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public String getCachedPath(String resId) {
        // The path is kept in preferences under the resource id plus "res_id_sfx"; null means
        // nothing has been cached for that id.
        return prefs.get(resId + "res_id_sfx", null);
    }

    @Override
    public void storeCachePath(String resId, String storedResPath) {
        prefs.put(resId + "res_id_sfx", storedResPath).commit();
    }

    @Override
    public AdVarData getVarData() {
        // Server data takes precedence as soon as it is loaded or saved; until then the host's
        // built-in data is used.
        return serverAdVarData != null ? serverAdVarData : defaultAdVarData;
    }

    private long getLastVersionCheckTime() {
        // The default of 0 makes the first elapsed-time test succeed on a fresh install.
        return prefs.get("k_am_l_v_c_ontime", 0l);
    }

    private void setLastVersionCheckTime(long time) {
        prefs.put("k_am_l_v_c_ontime", time).commit();
    }

    @Override
    public void networkStatusChanged(NetworkMonitor.NetworkStatus networkStatus) {
        // Connectivity changes trigger a check only while no server data exists and more than 30
        // seconds have passed since the last attempt, so a first run retries quickly; once data
        // exists, only reload's 30-minute rule applies.
        if (appInfo.isConnected(networkStatus)) {
            long lastVersionCheckTime = getLastVersionCheckTime();
            // if first run or if we want to check version automatically every 30 sec
            if (serverAdVarData == null && System.currentTimeMillis() - lastVersionCheckTime > 30 * 1000)
            {
                Logger.getInstance().debug("AAdManager: networkStatusChanged->checkVersion serverData:" + serverAdVarData + " lastVersionCheckTime:" + lastVersionCheckTime);
                checkVersion();
            }
        }
    }

    @Override
    public void reload() {

        Logger.getInstance().debug("AAdManager: tryToCheckVersion");
        long lastVersionCheckTime = getLastVersionCheckTime();
        // 30 minutes is 1,800,000 ms; with a last check at 0 and the clock at 1,000,000 nothing is
        // sent.
        if (System.currentTimeMillis() - lastVersionCheckTime > 30 * 60 * 1000) {
            if (this.appInfo.isOnline()) {
                Logger.getInstance().debug("AAdManager: tryToCheckVersion->checkVersion (delay is over lastVersionCheckTime:" + lastVersionCheckTime + ")");
                checkVersion();

            } else {
                Logger.getInstance().debug("AAdManager: tryToCheckVersion->!isOnline");
            }
        }
    }

    public void tryStatNewInstall() {
        try {
            // The flag is committed before the online test, so the install ping is attempted only
            // on the first call whose commit succeeds, whether or not the device is online at that
            // moment.
            if (!prefs.get("k_n_i", false)) {
                if (prefs.put("k_n_i", true).commit()) {
                    if (this.appInfo.isOnline()) {
                        // Sent with a null callback, so the response is ignored; it uses the
                        // host's fixed server info rather than the rotating server chooser.
                        networkClient.execute(FileDownloader.createRequest("new/" + this.appInfo.getAppId() + "?adid=" + getAdId(), this.appInfo.getServerInfo(), createFileName(newInstallCounter++)), null);
                    }
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error("AAdManager: tryToStatNewInstall e:" + e, e);
        }
    }

    private void checkVersion() {

        Logger.getInstance().debug("AAdManager: checkVersion");
        // The time is recorded before the request, so failed attempts also count toward the
        // 30-second and 30-minute windows.
        setLastVersionCheckTime(System.currentTimeMillis());
        networkClient.execute(FileDownloader.createRequest("hello/" + this.appInfo.getAppId(), serverChooser, createFileName(helloCounter++)), createHelloCallback());

    }

    public DownloadCallback createHelloCallback()
    {
        return new DownloadCallback(){
            @Override
            public Class getResponseClass() {
                return String.class;
            }

            @Override
            public DownloadCallback.ResponseType getResponseType() {
                return DownloadCallback.ResponseType.STRING;
            }

            @Override
            public void onStringResponse(String response) {
                Logger.getInstance().debug("AAdManager: getHelloCallback response:" + response);
                // A null response means the request failed: the chooser moves to the next server
                // and checkVersion repeats while canRetry allows, otherwise the chooser is reset
                // so that a later check starts over.
                if (response == null) {
                    serverChooser.nextServer();
                    if (serverChooser.canRetry()) {
                        checkVersion();
                    } else {
                        serverChooser.reset(true);
                    }
                } else {
                    try {

                        Integer adVersion = parseAdVersion(response);
                        if (adVersion == null) {
                            Logger.getInstance().warn("AAdManager: checkVersion adVersion == null response:" + response);
                        } else {
                            // Only a strictly newer version triggers a download; with stored
                            // version 5, a reply of "5" is ignored and "6" calls requestAdVarData.
                            if (serverAdVarData!= null && serverAdVarData.getVersion() >= adVersion) {
                                Logger.getInstance().debug("AAdManager: checkVersion already same:" + adVersion + " vs " + serverAdVarData.getVersion());
                            } else {
                                requestAdVarData();
                            }
                        }

                    } catch (Exception e) {
                        Logger.getInstance().error("AAdManager: checkVersion postExecute e:" + e + " response:" + response, e);
                    }
                }


            }

            @Override
            public void onBytesResponse(byte[] e) {
            }
        };
    }


    /**
     * Returns null for any reply parseInt rejects, such as "abc" or "5 " with trailing space, and
     * the caller then logs a warning.
     */
    private Integer parseAdVersion(String response) {
        Integer ad_version = null;
        try {
            ad_version = Integer.parseInt(response);
        } catch (Exception e) {
            Logger.getInstance().error("AAdManager: while parseAdVersion data: '" + response + "' e:" + e, e);
        }

        return ad_version;
    }

    private void requestAdVarData() {
        // The "?zipb64=true" flag and the decoding in the callback both depend on useZipBase64, so
        // the response is decoded the same way it was requested.
        this.networkClient.execute(FileDownloader.createRequest("config/" + this.appInfo.getAppId() + (useZipBase64() ? "?zipb64=true" : ""), this.serverChooser, createFileName(configCounter++)), new DownloadCallback() {
            @Override
            public Class getResponseClass() {
                return String.class;
            }

            @Override
            public DownloadCallback.ResponseType getResponseType() {
                return DownloadCallback.ResponseType.STRING;
            }

            @Override
            public void onStringResponse(String response) {
                Logger.getInstance().debug("AAdManager: requestAdVarData response:" + response);
                if (response != null) {
                    if (useZipBase64()) {
                        try {
                            // Decoding runs UTF-8 bytes, then Base64 decode, then unzip, then text
                            // in the subclass charset; on IOException the undecoded response is
                            // parsed as is.
                            response = new String(ZipUtils.unzip(Base64.decodeBase64(StringUtils.getBytesUtf8(response))), getCharset());
                            Logger.getInstance().debug("AAdManager: requestAdVarData postExecute useZipBase64 response:" + response);

                        } catch (IOException e) {
                            Logger.getInstance().error("AAdManager: cannot useZipBase64 requestAdVarData e:" + e, e);
                        }
                    }
                    try {
                        // Any parse or alias failure is logged and leaves the previous
                        // configuration in use.
                        AdVarData adVarData = gson.fromJson(response, AdVarData.class);
                        adVarData.resolveAliases();
                        // The decoded JSON text is what gets stored, so loadStoredAdVarData can
                        // parse it without unzipping.
                        saveAdVarData(response, adVarData);
                    } catch (Exception e) {
                        Logger.getInstance().error("AAdManager: requestAdVarData postExecute e:" + e + " response:" + response, e);
                    }
                }
            }

            @Override
            public void onBytesResponse(byte[] e) {
            }
        });
    }



    @Override
    public AdAppKey getAppKey(AdNetwork adType) {
        return getVarData().getAppKey(adType);
    }

    @Override
    public AdPart getAdPart(AdPlacement placement, Set<AdNetwork> except, AdFetchMode fetchStrategy) {
        AdPart result;
        if (placement == null) {
            result = blankPart;
        } else {
            AdBlock adBlock = getVarData().getAdBlock(placement);
            if (adBlock == null) {
                result = blankPart;
            } else {
                // First draw in 0..99 against the block probability: with probability 30, draws 0
                // to 29 continue and the other 70 give blankPart.
                int random = Math.abs(this.random.nextInt()) % 100;
                if (random >= adBlock.getProbability()) {
                    result = blankPart;
                } else {
                    List<AdPart> adParts = adBlock.getParts();
                    if (adParts == null || adParts.isEmpty()) {
                        result = blankPart;
                    } else {
                        if (!appInfo.accepts(placement)) {
                            result = blankPart;
                        } else {

                            // Filtering works on a copy so the block's own part list is never
                            // modified.
                            List<AdPart> filteredAdParts = new ArrayList<AdPart>(adParts);

                            //Remove unsupported ad networks
                            for (Iterator<AdPart> it = filteredAdParts.iterator(); it.hasNext();) {
                                AdNetwork adType = it.next().getAdType();
                                if (adType == null || !canShowAdType(placement, adType)) {
                                    it.remove();
                                }
                            }
                            if (filteredAdParts.isEmpty()) {
                                result = blankPart;
                            } else {

                                if (except != null) {
                                    // The except set drops networks the caller has already
                                    // excluded, applied after the support filter.
                                    filteredAdParts = new ArrayList<AdPart>(filteredAdParts);
                                    for (Iterator<AdPart> it = filteredAdParts.iterator(); it.hasNext();) {
                                        AdNetwork adType = it.next().getAdType();
                                        if (except.contains(adType)) {
                                            it.remove();
                                        }
                                    }
                                }
                                if (filteredAdParts.isEmpty()) {
                                    result = blankPart;
                                } else {

                                    // Read once and passed to both weight loops below, so the
                                    // total and the running sum use the same online state and
                                    // locale.
                                    boolean online = appInfo.isOnline();
                                    String locale = localeInfo.getLocale();

                                    //filtered weights for this random
                                    int totalWeight = 0;
                                    for (AdPart adPart : filteredAdParts) {
                                        totalWeight += getAdWeight(adPart, online, locale, fetchStrategy);
                                    }
                                    if (totalWeight > 0) {
                                        // Weighted pick: with weights A=3, B=0, C=7 the total is
                                        // 10, draws 0 to 2 return A and 3 to 9 return C, and B is
                                        // never chosen.
                                        random = Math.abs(this.random.nextInt()) % totalWeight;
                                        int sumWeight = 0;
                                        for (AdPart adPart : filteredAdParts) {
                                            result = adPart;
                                            sumWeight += getAdWeight(adPart, online, locale, fetchStrategy);
                                            if (random < sumWeight) {
                                                return result;
                                            }
                                        }
                                    }
                                    // Reached when every weight is 0, so a block whose parts are
                                    // all filtered out by weight still yields blankPart.
                                    result = blankPart;
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    public void saveAdVarData(String response, AdVarData adVarData) {
        try {
            // The raw text is persisted before the in-memory copy is replaced; an exception from
            // one listener is logged and skips the remaining listeners.
            prefs.put("k_s_av_d", response).commit();
            this.serverAdVarData = adVarData;
            for (AdProviderListener listener : listeners) {
                listener.onProviderUpdated(this);
            }
        } catch (Exception e) {
            Logger.getInstance().error("AAdManager: cannot setServerAdVarData adVarData: " + adVarData, e);
        }
    }

    public AdVarData loadStoredAdVarData() {
        // A stored text that fails to parse yields null, so the constructor falls back to the
        // built-in data.
        String storedData = prefs.get("k_s_av_d", null);

        if (storedData != null) {
            try {
                AdVarData adVarData = gson.fromJson(storedData, AdVarData.class);
                adVarData.resolveAliases();
                return adVarData;
            } catch (Exception e) {
                Logger.getInstance().error("AAdManager: cannot loadServerAdVarData data: " + storedData, e);
            }
        }
        return null;
    }



    /**
     * A part weighs 0 when it needs the network while offline, when it promotes an installed
     * package, or when its locale list excludes the current locale; promo parts already seen are
     * scaled by the fetch mode, and all others keep their own weight.
     */
    public int getAdWeight(AdPart adData, boolean isOnline, String locale, AdFetchMode fetchMode) {
        if (adData.getAdType().requiresNetwork() && !isOnline) {
            return 0;
        }
        if (adData.getAdType() == AdNetwork.SELF_GAME)
        {
            if (adData instanceof PromoAdPart)
            {
                if (appInfo.isPackageInstalled(((PromoAdPart)adData).getPackageId()))
                {
                    return 0;
                }
            }
        }
        AdPartLoc adLoc = adData.getLoc();
        if (adLoc != null) {
            try {
                // "in" keeps the part only for listed locales, "out" removes it for listed ones,
                // comparing the lowercased locale; an exception here is logged and the weight is
                // computed as if no locale rule existed.
                if (adLoc.getLocType().equalsIgnoreCase("in")) {
                    if (!adLoc.getLocs().contains(locale.toLowerCase())) {
                        return 0;
                    }
                } else if (adLoc.getLocType().equalsIgnoreCase("out")) {
                    if (adLoc.getLocs().contains(locale.toLowerCase())) {
                        return 0;
                    }
                }
            } catch (Exception e) {
                Logger.getInstance().error("AAdManager: while getAdWeight adData:" + adData + " isOnline:" + isOnline + "locale:" + locale + " e:" + e, e);
            }
        }
        if (adData.getAdType() == AdNetwork.SELF_GAME) {
            if (adData instanceof PromoAdPart) {
                PromoAdPart promoData = (PromoAdPart) adData;
                if (!rewardService.isNewPromo(promoData.getPackageId())) {
                    // Integer division truncates: weight 20 becomes 3 and weight 5 becomes 0 under
                    // DEVIDE or any unlisted mode.
                    switch (fetchMode) {
                        case DEVIDE:
                            return adData.getWeight() / 6;
                        case SKIP:
                            return 0;
                        case USE_AS_IS:
                            return adData.getWeight();
                        default:
                            return adData.getWeight() / 6;
                    }
                }
            }
        }
        return adData.getWeight();
    }

    @Override
    public boolean isAdDisabled(AdPlacement adPlacement) {
        // A placement counts as disabled exactly when the host does not accept it, the same test
        // getAdPart applies.
        return !appInfo.accepts(adPlacement);
    }

    @Override
    public boolean isPrvtIntstInGp() {
        return getVarData().isPrvtIntstInGp();
    }

    @Override
    public boolean isPreloadIntst() {
        return getVarData().isPreloadIntst();
    }

    @Override
    public boolean isLoadAnthrAdIfFail() {
        return getVarData().isLoadAnthrAdIfFail();
    }

    @Override
    public int getPausePreloadMin() {
        return getVarData().getPausePreloadMin();
    }

    @Override
    public int getPausePreloadMax() {
        return getVarData().getPausePreloadMax();
    }

    @Override
    public String getBlankBannerType() {
        return getVarData().getBlankBannerType();
    }

    @Override
    public String getBlankBannerUrl() {
        return getVarData().getBlankBannerUrl();
    }

    @Override
    public DownloadConfig getDownloadConfig() {
        return serverChooser;
    }

    @Override
    public String createFileName(long order) {
        return this.appInfo.createFileName(order);
    }

    @Override
    public String getAppId() {
        return this.appInfo.getAppId();
    }

    @Override
    public boolean isRewardBlocked() {
        return appInfo.isRewardBlocked();
    }

    @Override
    public boolean usePcBanners() {
        return getVarData().usePcBanners();
    }

    /**
     * Used by getAdPart to drop parts whose network cannot show in the given placement before
     * weights are drawn.
     */
    public abstract boolean canShowAdType(AdPlacement adPlacement, AdNetwork adType);

    @Override
    public void logImpression(final String addId, String promoAppId, String element) {
        try {
            // Impressions go to "promo/" and clicks to "wait/", both fire-and-forget, sent only
            // while online, with failures only logged.
            if (this.appInfo.isOnline()) {
                this.networkClient.execute(FileDownloader.createRequest("promo/" + addId + "/" + element + "/" + promoAppId + "?adid=" + getAdId(), this.appInfo.getServerInfo(), createFileName(promoCounter++)), null);
            }
        } catch (Exception e) {
            Logger.getInstance().error("AAdManager: cannot statPromo addId: " + addId + " promoAppId:" + promoAppId + " where:" + element + " e:" + e, e);
        }
    }

    @Override
    public void logClick(String addId, String promoAppId, String element) {
        try {
            if (this.appInfo.isOnline()) {
                this.networkClient.execute(FileDownloader.createRequest("wait/" + addId + "/" + element + "/" + promoAppId + "?adid=" + getAdId(), this.appInfo.getServerInfo(), createFileName(waitPromoCounter++)), null);
            }
        } catch (Exception e) {
            Logger.getInstance().error("AAdManager: cannot statWaitPromo addId: " + addId + " promoAppId:" + promoAppId + " where:" + element + " e:" + e, e);
        }
    }

    /**
     * Charset for turning the unzipped configuration bytes into text.
     */
    public abstract String getCharset();

    /**
     * Consulted both when building the config URL and when decoding its response.
     */
    public abstract boolean useZipBase64();
}
