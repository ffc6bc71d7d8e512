/*
 * The central object a game subclasses and its screens call into. Platform services arrive through
 * setters and are used as set, so they must be in place before the features that call them;
 * initialize opens GameStorage, and load builds the pack list and then calls onLoad. Pack lists,
 * stars and unlock state are worked out on each call from GameStorage's saved data. Pack downloads
 * and version checks chain asynchronous requests through get, which moves between servers and
 * posts each answer to the GL thread; the downloads map is the shared record of what is in flight.
 */
package com.alvovia.template.game.config;

import com.alvovia.advar.ads.AdProvider;
import com.alvovia.coins.PromoApp;
import com.alvovia.common.AdModels;
import com.alvovia.common.VersionListener;
import com.alvovia.common.ads.storage.v2.AdBlock;
import com.alvovia.common.ads.storage.v2.AdPart;
import com.alvovia.common.ads.storage.v2.AdSelfPromoDialogPart;
import com.alvovia.common.download.FileDownloader;
import com.alvovia.common.download.AdRequestHandler;
import com.alvovia.common.download.DownloadCallback;
import com.alvovia.common.download.DownloadConfig;
import com.alvovia.common.download.ServerListSource;
import com.alvovia.common.network.NetworkMonitor;
import com.alvovia.common.promo.PromoDialogType;
import com.alvovia.common.storage.GameVersion;
import com.alvovia.common.storage.IGameData;
import com.alvovia.common.storage.MoreLevelsInfo;
import com.alvovia.common.storage.ServerInfo;
import com.alvovia.game.Analytics;
import com.alvovia.game.AppConfig;
import com.alvovia.game.Dialogs;
import com.alvovia.game.Popup;
import com.alvovia.game.PrefsWrapper;
import com.alvovia.game.PromoSource;
import com.alvovia.game.Refreshable;
import com.alvovia.common.locale.LocalizedText;
import com.alvovia.locale.LocaleProvider;
import com.alvovia.locale.Localizer;
import com.alvovia.log.Logger;
import com.alvovia.template.GameContext;
import com.alvovia.template.ProgressProvider;
import com.alvovia.template.game.GameHandler;
import com.alvovia.template.game.screen.GameState;
import com.alvovia.template.levelpack.LevelFilter;
import com.alvovia.template.levelpack.LevelPackFilter;
import com.alvovia.template.levelpack.ProgressCalculator;
import com.alvovia.template.levelpack.storage.ILevel;
import com.alvovia.template.levelpack.storage.ILevelSD;
import com.alvovia.template.levelpack.storage.LevelPack;
import com.alvovia.template.levelpack.storage.LevelPackSD;
import com.alvovia.template.levelpack.storage.Levels;
import com.alvovia.template.levelpack.storage.Round;
import com.alvovia.template.levelpack.LevelDownloadInfo;
import com.alvovia.template.ui.levels.LevelListScreen;
import com.alvovia.template.ui.levels.LevelsModel;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.google.gson.Gson;
import com.tzgames.template.events.EventType;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A game's host: its settings (the abstract members a game fills in), its level packs with their
 * saved progress and stars, the power balance and the services the screens reach through it.
 * A pack's levels are read from levels.json in data/packs/&lt;pack id&gt;/ (built in) or in the
 * local folder &lt;resource folder&gt;/&lt;pack id&gt;/ (downloaded).
 */
public abstract class BaseConfig implements Refreshable, LevelsModel, ProgressProvider, GameState, GameHandler, GameContext {

    /**
     * Filters of the pack list by the stars a pack has earned.
     */
    public enum StarFilter implements LevelFilter {
        ALL, LESS_3_STARS, EQUALS_0_STARS, EQUALS_1_STARS, EQUALS_2_STARS, EQUALS_3_STARS;

        /**
         * The filter of that name (any case), or null when there is none.
         */
        public static StarFilter parse(String name) {
            for (StarFilter filter : values()) {
                // A null name matches nothing, since equalsIgnoreCase(null) is false, so
                // parse(null) returns null; "all" and "All" both give ALL.
                if (filter.name().equalsIgnoreCase(name)) {
                    return filter;
                }
            }
            return null;
        }
    }

    private static final String PACKS_DIR = "data/packs/";
    private static final String LEVELS_FILE = "levels.json";
    /**
     * Fixed here rather than set by the game; getHintCost and getSkipPrice return these values as
     * they are.
     */
    private static final int HINT_COST = 10;
    private static final int SKIP_PRICE = 30;
    /**
     * Path prefix on the update servers; the version is fetched from version/ followed by the game
     * id.
     */
    private static final String VERSION_PATH = "version/";
    /**
     * One hour in milliseconds, the delay before trying again when a due version check falls
     * outside the update hours.
     */
    private static final long HOUR_MS = 3600000L;

    /**
     * One Gson instance serves the version, levels and pack JSON.
     */
    private final Gson gson = new Gson();
    private GameStorage gameStorage;
    private PromoSource promoSource;
    private NetworkMonitor networkMonitor;
    private AdRequestHandler adRequestHandler;
    private AdProvider adProvider;
    private Analytics analytics;
    private AppConfig appConfig;
    private Dialogs dialogs;
    private Localizer localizer;
    private GameVersion version;
    private final List<VersionListener> versionListeners = new ArrayList<VersionListener>();
    /**
     * Null until the first reloadLevels; getLevelPacks fills it on demand.
     */
    private List<LevelPack> levelPacks;
    /** Packs being downloaded, with their progress in percent. */
    private final Map<String, Integer> downloads = new HashMap<String, Integer>();
    /**
     * Set only by load; refresh and reloadLevels leave it as it is.
     */
    private boolean loaded;
    private boolean busy;
    private boolean paused;
    private boolean gameActive;

    // ---- what a game fills in

    public abstract ILevelSD createLevelSD(ILevel level);

    public abstract IGameData getInitialGameData();

    /**
     * When true, isPackUnlocked ignores the star thresholds.
     */
    public abstract boolean isCheatUnlocked();

    public abstract boolean isAdsDisabled();

    public abstract boolean isOfflineMode();

    public abstract int getMaxLevelCount();

    public abstract int getStartCoins();

    public abstract int getBonusCoins();

    public abstract int getLevelOffset();

    public abstract int getExtraLives();

    public abstract int getRewardMultiplier();

    public abstract int getHintLimit();

    public abstract int getMinStars();

    public abstract boolean isTutorialEnabled();

    /**
     * The Gson target for the update servers' version answer in checkVersion.
     */
    public abstract Type getGameVersionType();

    /**
     * The Gson target for levels.json, whether it is built in, stored locally or just downloaded.
     */
    public abstract Type getLevelsType();

    public abstract Type getLevelPackSDType();

    public abstract Type getGameDataType();

    public abstract List<ServerInfo> getDefaultGameServers();

    /**
     * Stars needed in all to unlock the pack at this position.
     */
    public abstract int getStarThreshold(int packIndex);

    public abstract int getLevelCountForPack(int packPosition);

    public abstract ServerListSource<ServerInfo> getDownloadServerSource();

    public abstract ServerListSource<ServerInfo> getUpdateServerSource();

    /**
     * getStarsFor reads the first two entries of its computeTotals result as a ratio.
     */
    public abstract ProgressCalculator<? extends ILevelSD> getProgressCalculator();

    public abstract boolean isPremium();

    public abstract LevelPackFilter<StarFilter, LevelPack> getLevelPackFilter();

    public abstract LevelFilter parseFilter(String filter);

    public abstract String getProgressText(String dataId);

    public abstract String formatProgress(String dataId, LevelPackSD sd);

    /**
     * The stars a pack earns when the totals in getStarsFor are equal.
     */
    public abstract int getMaxStars();

    /**
     * The number of packs reloadLevels lists, numbered from 1.
     */
    public abstract int getAvailablePackCount();

    public abstract int getExpectedPackCount();

    /**
     * Keyed by language code; getUpdateDate falls back to the "en" entry.
     */
    public abstract Map<String, String> getUpdateDates();

    public abstract String getGameId();

    /**
     * The local folder that downloaded packs are written under and read back from, as
     * <folder>/<pack id>/.
     */
    public abstract String getResourceFolder();

    public abstract int getPackSize();

    public abstract int getColumnCount();

    public abstract boolean isOfflineAllowed();

    public abstract boolean isRatingEnabled();

    public abstract EventType getEventType();

    public abstract int getPromoFrequency();

    public abstract PromoDialogType getPromoDialogType();

    public abstract boolean isAdsEnabled();

    public abstract List<MoreLevelsInfo> getMoreLevels();

    public abstract int getMoreLevelsCount();

    /**
     * Called by load after the pack list is built and isLoaded already answers true.
     */
    public abstract void onLoad();

    /**
     * Opens the offer of apps that give power.
     */
    public abstract void showPromo();

    public abstract void onPause();

    public abstract boolean isTrackingEnabled();

    public abstract String getEncoding();

    public abstract LocaleProvider getLocaleProvider();

    // ---- services

    public void setPromoSource(PromoSource promoSource) {
        this.promoSource = promoSource;
    }

    public void setNetworkMonitor(NetworkMonitor networkMonitor) {
        this.networkMonitor = networkMonitor;
    }

    public NetworkMonitor getNetworkMonitor() {
        return networkMonitor;
    }

    public void setAdRequestHandler(AdRequestHandler adRequestHandler) {
        this.adRequestHandler = adRequestHandler;
    }

    public AdRequestHandler getAdRequestHandler() {
        return adRequestHandler;
    }

    public void setAdProvider(AdProvider adProvider) {
        this.adProvider = adProvider;
    }

    public AdProvider getAdProvider() {
        return adProvider;
    }

    public void setAnalytics(Analytics analytics) {
        this.analytics = analytics;
    }

    public Analytics getAnalytics() {
        return analytics;
    }

    public void setAppConfig(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public void setDialogs(Dialogs dialogs) {
        this.dialogs = dialogs;
    }

    public Dialogs getDialogs() {
        return dialogs;
    }

    /**
     * The dialog open on the screen, or null.
     */
    public Popup getActivePopup() {
        return dialogs == null ? null : dialogs.getActivePopup();
    }

    public void setLocalizer(Localizer localizer) {
        this.localizer = localizer;
    }

    public boolean isOnline() {
        // False until a monitor is set.
        return networkMonitor != null && networkMonitor.isOnline();
    }

    /**
     * A package is installed when the promo source reports it.
     */
    public boolean isPackageInstalled(String packageId) {
        // Only packages the promo source lists count; without a source, no package counts as
        // installed.
        return promoSource != null && promoSource.getPromoKeys().contains(packageId);
    }

    /**
     * The apps that give power for an install: the self-promo dialog parts of the ad data (each
     * package once), named in the ad layer's locale; the icon is the part's resource, its URL the
     * ad servers' resource/&lt;appId&gt;?resId=. Empty until the server's ad data is fetched.
     */
    public List<PromoApp> getPromoApps(boolean notInstalled, boolean notRewarded, boolean withReward) {
        List<PromoApp> apps = new ArrayList<PromoApp>();
        List<String> ids = new ArrayList<String>();
        // adProvider must be set; the apps are named in its locale, not the Localizer's.
        String locale = adProvider.getLocaleInfo().getLocale();
        for (AdModels.AdPlacement placement : AdModels.AdPlacement.values()) {
            // Every placement is scanned; a placement without a block contributes nothing.
            AdBlock block = adProvider.getVarData().getAdBlock(placement);
            for (AdPart part : block == null ? new ArrayList<AdPart>() : block.getParts()) {
                if (!(part instanceof AdSelfPromoDialogPart)) {
                    continue;
                }
                AdSelfPromoDialogPart promo = (AdSelfPromoDialogPart) part;
                String id = promo.getPackageId();
                // ids spans all placements, so a package listed under several placements is added
                // once, from the first part found. Each filter applies only when its flag is true:
                // notRewarded asks the coin manager whether the promo is new, and withReward drops
                // rewards of 0 or less.
                if (id == null || ids.contains(id) || notInstalled && isPackageInstalled(id)
                        || notRewarded && !adProvider.getCoinManager().isNewPromo(id) || withReward && promo.getReward() <= 0) {
                    continue;
                }
                ids.add(id);
                String icon = promo.getIcon() == null ? null : LocalizedText.localize(locale, promo.getIcon(), promo.getIcon().get(promo.getDefaultLoc()));
                // The icon resource id is localized, with the default-locale entry of the same map
                // as its fallback, and may still be null; the download request is built only when
                // an icon id exists.
                apps.add(new PromoApp(id, LocalizedText.localize(locale, promo.getNameLoc(), promo.getDefaultName()),
                        LocalizedText.localize(locale, promo.getBodyLoc(), promo.getDefaultBody()), promo.getReward(),
                        icon == null ? null : FileDownloader.createRequest("resource/" + adProvider.getAppId() + "?resId=" + icon, adProvider.getDownloadConfig(), null), icon));
            }
        }
        return apps;
    }

    /**
     * An action the platform asks the game for; a game does nothing here unless it says so.
     */
    public void performHostAction() {
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setGameActive(boolean gameActive) {
        this.gameActive = gameActive;
    }

    // ---- load cycle and stored data

    /**
     * Opens the stored data (libGDX preferences named after the game id).
     */
    public void initialize() {
        // Runs once; later calls keep the same GameStorage.
        if (gameStorage == null) {
            gameStorage = new GameStorage(new PrefsWrapper(Gdx.app.getPreferences(getGameId())), this);
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void load() {
        // The pack list comes first, so onLoad already sees the packs and isLoaded true.
        reloadLevels();
        loaded = true;
        onLoad();
    }

    public GameStorage getGameStorage() {
        return gameStorage;
    }

    /**
     * Re-reads the pack list (the available count may have changed with the game data).
     */
    @Override
    public void refresh() {
        reloadLevels();
    }

    public void reloadLevels() {
        List<LevelPack> packs = new ArrayList<LevelPack>();
        // Ids run from 1 through the available count: three packs in mode "pack" give pack1, pack2
        // and pack3, and a count of 0 leaves the list empty. The new list replaces the old one
        // whole, so anyone still holding the old list keeps a stale copy.
        for (int n = 1; n <= getAvailablePackCount(); n++) {
            packs.add(new LevelPack(getPackId(getGameMode(), n)));
        }
        levelPacks = packs;
    }

    // ---- texts

    public String getString(String key) {
        // The Localizer must be set before any text is asked for.
        return localizer.get(key);
    }

    public String format(String key, Object... args) {
        return localizer.format(key, args);
    }

    /**
     * A short message with an OK button.
     */
    public void showMessage(String text) {
        // The title is empty, and the button text is the localized "ok" key.
        getDialogs().showMessage("", text, null, getString("ok"));
    }

    // ---- version info

    public GameVersion getVersion() {
        return version;
    }

    public boolean hasNewVersion() {
        // A version counts as new only when it names a new package id.
        return version != null && version.getNewPackageId() != null;
    }

    public void addVersionListener(VersionListener listener) {
        // Adding the same listener twice keeps a single entry, so it is told once per version.
        if (!versionListeners.contains(listener)) {
            versionListeners.add(listener);
        }
    }

    public void removeVersionListener(VersionListener listener) {
        versionListeners.remove(listener);
    }

    /**
     * Fetches the version info from the update servers (the next one on failure). A version that
     * came replaces the stored game data, which is saved, and the version listeners are told;
     * else everything stays. Then the next check is planned after the update period.
     */
    public void checkVersion() {
        get(new DownloadConfig<ServerInfo>(getUpdateServerSource()), VERSION_PATH + getGameId(), new Answer() {
            @Override
            public void run(byte[] body) {
                GameVersion loaded = null;
                try {
                    // A null body means every server failed; a body that does not parse is logged
                    // and then treated the same way.
                    loaded = body == null ? null : gson.fromJson(new String(body, StandardCharsets.UTF_8), getGameVersionType());
                } catch (RuntimeException e) {
                    Logger.getInstance().error("BaseConfig: bad version info e:" + e, e);
                }
                if (loaded != null) {
                    version = loaded;
                    if (loaded.getGameData() != null) {
                        // The pack list is rebuilt after the data is stored, so it reflects the
                        // server's game data.
                        gameStorage.setGameData(loaded.getGameData());
                        reloadLevels();
                    }
                    // The listeners are iterated over a copy, so a listener may remove itself from
                    // onVersionLoaded.
                    for (VersionListener listener : new ArrayList<VersionListener>(versionListeners)) {
                        listener.onVersionLoaded();
                    }
                }
                // Runs on success and on failure alike, so checks keep recurring; a period of 0 or
                // less stops them.
                scheduleVersionCheck(gameStorage.getGameData().getUpdateSleepPeriod());
            }
        });
    }

    /** A due check runs within the update hours, else it is tried again an hour later. */
    private void scheduleVersionCheck(long delayMs) {
        if (delayMs <= 0) {
            return;
        }
        // Timer.schedule takes seconds, so the hour of 3,600,000 ms becomes 3600 s.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                IGameData data = gameStorage.getGameData();
                int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                // Both bounds are inclusive: with hours 2 to 5, a check due at 5:40 runs and one
                // due at 6:10 waits an hour.
                if (hour >= data.getMinUpdateHour() && hour <= data.getMaxUpdateHour()) {
                    checkVersion();
                } else {
                    scheduleVersionCheck(HOUR_MS);
                }
            }
        }, delayMs / 1000f);
    }

    /** What a request gives, on the GL thread: the body, or null when every server failed. */
    private interface Answer {
        void run(byte[] body);
    }

    /** GETs path from the chosen server, trying the next one while one is left. */
    private void get(final DownloadConfig<ServerInfo> servers, final String path, final Answer answer) {
        // fetch gives the current server or null; with no server a null URL is sent, and its
        // failure is never retried.
        final ServerInfo server = servers.fetch();
        adRequestHandler.execute(server == null ? null : FileDownloader.url(server, path), new DownloadCallback() {
            @Override
            public Class getResponseClass() {
                return byte[].class;
            }

            @Override
            public ResponseType getResponseType() {
                return ResponseType.BYTES;
            }

            @Override
            public void onStringResponse(String response) {
            }

            @Override
            public void onBytesResponse(final byte[] response) {
                // Only a failed request to a real server moves on to the next one. The retry is
                // issued straight from the callback, and the answer is posted once, with null
                // after the last server fails.
                if (response == null && server != null) {
                    servers.nextServer();
                    if (servers.canRetry()) {
                        get(servers, path, answer);
                        return;
                    }
                }
                // Answers reach callers on the render thread, where the download and version code
                // touch screens, dialogs and storage.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        answer.run(response);
                    }
                });
            }
        });
    }

    // ---- level-pack downloads

    public boolean isDownloading(String packId) {
        // A pack counts as downloading exactly while its id is in the map.
        return downloads.containsKey(packId);
    }

    public int getDownloadProgress(String packId) {
        Integer progress = downloads.get(packId);
        // 0 for packs that are not downloading.
        return progress == null ? 0 : progress;
    }

    /** The date of the next update in the current language (else in English). */
    public String getUpdateDate() {
        Map<String, String> dates = getUpdateDates();
        // The language of TEXT content, which may be a fallback or the default rather than the
        // chosen language.
        String date = dates.get(localizer.getLocale(LocaleProvider.ContentType.TEXT).getCode());
        return date == null ? dates.get("en") : date;
    }

    /**
     * Downloads a pack from the download servers into the local resource folder: levels.json
     * first, then each level's images, levels.json written last (so the pack is there only when
     * whole). The list is told when it starts, at each file, when it is done or stopped; a failure
     * shows its message with a button to download again.
     */
    public void downloadPack(final String packId, final LevelListScreen list) {
        if (!isOnline()) {
            // Offline, the failure dialog shows at once and nothing is requested.
            downloadFailed(packId, list, "no_internet_connection");
            return;
        }
        // Recorded before the request, so answers that arrive after cancelDownload has removed the
        // id are dropped.
        downloads.put(packId, 0);
        list.onDownloadsStarted(Collections.singletonList(downloadInfo(packId)));
        // One DownloadConfig serves the whole pack, so a server given up on for one file stays
        // given up on for the rest.
        final DownloadConfig<ServerInfo> servers = new DownloadConfig<ServerInfo>(getDownloadServerSource());
        get(servers, packId + "/" + LEVELS_FILE, new Answer() {
            @Override
            public void run(byte[] body) {
                if (!isDownloading(packId)) {
                    return;
                }
                if (body == null) {
                    downloadFailed(packId, list, "problems_with_downloading");
                    return;
                }
                List<String> files = new ArrayList<String>();
                try {
                    Levels<ILevel> levels = gson.fromJson(new String(body, StandardCharsets.UTF_8), getLevelsType());
                    for (ILevel level : levels.getLevels()) {
                        // Two files per level, bg then diff, in level order; levels.json is
                        // appended last and is only written from memory, never fetched twice.
                        files.add(level.getBg());
                        files.add(level.getDiff());
                    }
                } catch (RuntimeException e) {
                    Logger.getInstance().error("BaseConfig: bad levels of " + packId + " e:" + e, e);
                    downloadFailed(packId, list, "corrupted_level_pack");
                    return;
                }
                files.add(LEVELS_FILE);
                // The levels.json bytes travel along so they can be written after every image is
                // on disk.
                downloadFiles(servers, packId, files, 0, body, list);
            }
        });
    }

    private void downloadFiles(final DownloadConfig<ServerInfo> servers, final String packId, final List<String> files,
                               final int index, final byte[] levels, final LevelListScreen list) {
        // The last entry is levels.json. With 2 levels the list has 5 entries: indices 0 to 3 are
        // fetched, and reaching index 4 writes the held bytes, ends the download and tells the
        // list. A pack with no levels is written at once.
        if (index == files.size() - 1) {
            if (write(packId, LEVELS_FILE, levels, list)) {
                downloads.remove(packId);
                list.onLevelDownloaded(downloadInfo(packId));
            }
            return;
        }
        get(servers, packId + "/" + files.get(index), new Answer() {
            @Override
            public void run(byte[] body) {
                if (!isDownloading(packId)) {
                    return;
                }
                if (body == null) {
                    downloadFailed(packId, list, "problems_with_downloading");
                } else if (write(packId, files.get(index), body, list)) {
                    // Percent of files done, by integer division: finishing file 2 of 5 gives 40.
                    // 100 is never stored, since the entry is removed when the pack is done.
                    downloads.put(packId, (index + 1) * 100 / files.size());
                    // onDownloadsStarted also serves as the progress update for the list.
                    list.onDownloadsStarted(Collections.singletonList(downloadInfo(packId)));
                    downloadFiles(servers, packId, files, index + 1, levels, list);
                }
            }
        });
    }

    private boolean write(String packId, String name, byte[] body, LevelListScreen list) {
        try {
            // Overwrites any existing file; the folder layout matches what getLevelsFile reads
            // back.
            Gdx.files.local(getResourceFolder() + "/" + packId + "/" + name).writeBytes(body, false);
            return true;
        } catch (GdxRuntimeException e) {
            Logger.getInstance().error("BaseConfig: cannot write " + name + " of " + packId + " e:" + e, e);
            // A write failure ends the download with its own message.
            downloadFailed(packId, list, "problems_with_file_storage");
            return false;
        }
    }

    /** Stops a download (the list shows the pack as not downloaded). */
    public void cancelDownload(String packId, LevelListScreen list) {
        downloads.remove(packId);
        // The list is told the download stopped even when none was running.
        list.onDownloadStopped(downloadInfo(packId));
    }

    private void downloadFailed(final String packId, final LevelListScreen list, String messageKey) {
        // The entry is removed first, so the retry button starts a fresh download. Files already
        // written stay on disk, but levels.json comes last, so a partial pack never counts as
        // present.
        cancelDownload(packId, list);
        getDialogs().showConfirm(getString("download_level_pack"), getString(messageKey), new Runnable() {
            @Override
            public void run() {
                downloadPack(packId, list);
            }
        }, null, getString("repeat_download"), getString("cancel"));
    }

    /**
     * Only the pack id is filled in.
     */
    private static LevelDownloadInfo downloadInfo(String packId) {
        LevelDownloadInfo info = new LevelDownloadInfo();
        info.levelPackId = packId;
        return info;
    }

    public List<MoreLevelsInfo> limitMoreLevels(List<MoreLevelsInfo> moreLevels, int max) {
        // Null, or a list within max, is returned as it is. A longer list gives a subList view
        // backed by the original: 5 items with max 3 give the first 3, and a negative max gives
        // none.
        if (moreLevels == null || moreLevels.size() <= max) {
            return moreLevels;
        }
        return moreLevels.subList(0, Math.max(0, max));
    }

    // ---- power

    public int getPowerCount() {
        // Read from GameStorage each time; no balance is cached here.
        return gameStorage.getPower();
    }

    public boolean canChangePower(int delta) {
        // A plain integer sum: a balance of 20 with a delta of -30 gives -10, so the answer is
        // false.
        return getPowerCount() + delta >= 0;
    }

    /**
     * Adds delta (negative to spend) and saves; false, with nothing changed, when the balance
     * would go below 0.
     */
    public boolean changePower(int delta) {
        if (!canChangePower(delta)) {
            return false;
        }
        gameStorage.setPower(getPowerCount() + delta);
        return true;
    }

    public int getHintCost() {
        return HINT_COST;
    }

    public int getSkipPrice() {
        return SKIP_PRICE;
    }

    // ---- packs

    public String getGameMode() {
        return "pack";
    }

    /**
     * The id (and folder name) of the pack numbered n (from 1) in a mode, e.g. "pack2".
     */
    public String getPackId(String mode, int n) {
        // Plain concatenation: ("pack", 12) gives "pack12".
        return mode + n;
    }

    public List<LevelPack> getLevelPacks() {
        if (levelPacks == null) {
            // Built on demand when load has not run yet.
            reloadLevels();
        }
        return levelPacks;
    }

    public LevelPack getPackAt(int index) {
        // An out-of-range index makes List.get throw.
        return getLevelPacks().get(index);
    }

    public LevelPack getPack(String packId) {
        int index = getPackIndex(packId);
        // An unknown id gives null, not an exception.
        return index < 0 ? null : getPackAt(index);
    }

    /**
     * Position of the pack in the list, from 0; -1 when it is not there.
     */
    public int getPackIndex(String packId) {
        List<LevelPack> packs = getLevelPacks();
        for (int i = 0; i < packs.size(); i++) {
            if (packs.get(i).getId().equals(packId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The pack being played: the selected one, else the first.
     */
    public String getLevelPackId() {
        String packId = gameStorage.getSelectedPack();
        // A saved id no longer in the list falls back to the first pack; an empty list makes
        // getPackAt(0) throw.
        return packId != null && getPackIndex(packId) >= 0 ? packId : getPackAt(0).getId();
    }

    public void selectPack(String packId) {
        gameStorage.setSelectedPack(packId);
    }

    /**
     * The pack's levels are there (built in or downloaded).
     */
    public boolean hasPack(String packId) {
        // Built-in packs are checked first, then downloaded ones.
        return getLevelsFile(packId) != null;
    }

    /**
     * Not in the list of available packs.
     */
    public boolean isPackBlocked(String packId) {
        return getPackIndex(packId) < 0;
    }

    /**
     * A level of the pack has no data yet (it is being downloaded).
     */
    public boolean isPackDisabled(String packId) {
        // Each saved entry is cast to ILevelSD; a pack with no saved entries is not disabled.
        for (Object sd : getLevelPackData(packId).getLevelsSavedData()) {
            if (((ILevelSD) sd).isNotDownloaded()) {
                return true;
            }
        }
        return false;
    }

    /**
     * All stars earned so far reach the pack's threshold (or the cheat is on).
     */
    public boolean isPackUnlocked(String packId) {
        int index = getPackIndex(packId);
        // Stars are summed over all packs on every call, so the cost grows with the pack count; a
        // pack outside the list is never unlocked, cheat or not.
        return index >= 0 && (isCheatUnlocked() || getStarsCount() >= getStarThreshold(index));
    }

    /**
     * The leading packs that need no stars.
     */
    public int getFreePackCount() {
        int count = 0;
        // Stops at the first pack that needs stars: thresholds 0, 0, 5, 0 give 2.
        while (count < getLevelPacks().size() && getStarThreshold(count) <= 0) {
            count++;
        }
        return count;
    }

    public boolean isPackFinished(LevelPack pack) {
        return isFinished(getLevelPackData(pack.getId()).getLevelsSavedData());
    }

    private static boolean isFinished(List<?> levels) {
        for (Object sd : levels) {
            if (!((ILevelSD) sd).isFinnished()) {
                return false;
            }
        }
        // A pack with no saved levels is not finished, even though the loop found nothing
        // unfinished.
        return !levels.isEmpty();
    }

    public LevelPackSD getLevelPackData(String packId) {
        return gameStorage.getLevelPackSD(packId);
    }

    public void saveLevelPackData(String packId) {
        gameStorage.saveLevelPackSD(packId);
    }

    /**
     * Stars of a pack: getMaxStars() for all differences found, in equal steps below that.
     */
    public int getStarsFor(LevelPack pack) {
        List levels = getLevelPackData(pack.getId()).getLevelsSavedData();
        if (levels.isEmpty()) {
            return 0;
        }
        int[] totals = ((ProgressCalculator) getProgressCalculator()).computeTotals(levels);
        // Integer division rounds down: totals of 7 and 10 with 3 as the maximum give 21 / 10 = 2,
        // and a second total of 0 gives 0.
        return totals[1] == 0 ? 0 : totals[0] * getMaxStars() / totals[1];
    }

    /**
     * Stars of all packs.
     */
    public int getStarsCount() {
        int stars = 0;
        for (LevelPack pack : getLevelPacks()) {
            stars += getStarsFor(pack);
        }
        return stars;
    }

    /**
     * Clears the saved levels of every pack and the power balance.
     */
    public void resetProgress() {
        List<String> ids = new ArrayList<String>();
        for (LevelPack pack : getLevelPacks()) {
            ids.add(pack.getId());
        }
        // Only the ids of packs in the current list are passed to GameStorage.
        gameStorage.clearProgress(ids);
    }

    /**
     * The rounds of a pack in level order, each with its saved progress (saved data is added for
     * levels that have none). Empty when the pack's levels cannot be read.
     */
    public List<Round<ILevel, ILevelSD>> getRounds(String packId) {
        List<Round<ILevel, ILevelSD>> rounds = new ArrayList<Round<ILevel, ILevelSD>>();
        FileHandle file = getLevelsFile(packId);
        if (file == null) {
            Logger.getInstance().warn("BaseConfig: no levels for pack " + packId);
            return rounds;
        }
        // The file is parsed as UTF-8 on every call.
        Levels<ILevel> levels = gson.fromJson(file.readString("UTF-8"), getLevelsType());
        List<ILevelSD> saved = getLevelPackData(packId).getLevelsSavedData();
        // Saved data is padded up to the level count with fresh entries; saved entries beyond the
        // count are kept but get no round.
        for (int i = saved.size(); i < levels.getLevels().size(); i++) {
            saved.add(createLevelSD(levels.getLevels().get(i)));
        }
        // Built-in packs have no folder on disk, so their rounds get null; downloaded packs get
        // the absolute folder that holds levels.json and the images.
        File dir = file.type() == com.badlogic.gdx.Files.FileType.Internal ? null : file.parent().file().getAbsoluteFile();
        for (int i = 0; i < levels.getLevels().size(); i++) {
            rounds.add(new Round<ILevel, ILevelSD>(i, levels.getLevels().get(i), saved.get(i), dir));
        }
        // Saved on every call, so the padded entries persist.
        saveLevelPackData(packId);
        return rounds;
    }

    private FileHandle getLevelsFile(String packId) {
        // The internal copy wins when a pack id exists both built in and downloaded.
        FileHandle file = Gdx.files.internal(PACKS_DIR + packId + "/" + LEVELS_FILE);
        if (file.exists()) {
            return file;
        }
        file = Gdx.files.local(getResourceFolder() + "/" + packId + "/" + LEVELS_FILE);
        return file.exists() ? file : null;
    }
}
