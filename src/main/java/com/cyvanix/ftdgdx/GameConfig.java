/*
 * Supplies the game-specific settings that the base configuration asks for: fixed limits and
 * flags, default server lists, Gson type tokens, and the logic for level-pack progress, filtering
 * and star thresholds. Server lists, star thresholds, pack counts and update dates are read from
 * the stored GameData on each call. Most of them fall back to built-in defaults when the stored
 * value is null, while the pack counts are held to a minimum instead. Progress is the sum of found
 * and maximum differences over each level's saved data. setHost must be called before showPromo,
 * because showPromo is the only method that reads the host.
 */
package com.cyvanix.ftdgdx;

import com.google.gson.reflect.TypeToken;
import com.cyvanix.ftdgdx.ads.Refreshable;
import com.cyvanix.ftdgdx.levelpack.storage.GameData;
import com.cyvanix.ftdgdx.levelpack.storage.Level;
import com.cyvanix.ftdgdx.levelpack.storage.LevelSD;
import com.cyvanix.ftdgdx.screens.MenuScreen;
import com.cyvanix.ftdgdx.screens.PromoScreen;
import com.alvovia.common.network.NetworkMonitor;
import com.alvovia.common.promo.PromoDialogType;
import com.alvovia.common.download.AdRequestHandler;
import com.alvovia.common.download.DownloadConfig;
import com.alvovia.common.download.ServerListSource;
import com.alvovia.common.storage.GameVersion;
import com.alvovia.common.storage.IGameData;
import com.alvovia.common.storage.MoreLevelsInfo;
import com.alvovia.common.storage.ServerInfo;
import com.alvovia.game.PromoSource;
import com.alvovia.locale.LocaleProvider;
import com.alvovia.screen.ScreenManager;
import com.alvovia.template.game.config.BaseConfig;
import com.alvovia.template.levelpack.LevelFilter;
import com.alvovia.template.levelpack.LevelPackFilter;
import com.alvovia.template.levelpack.ProgressCalculator;
import com.alvovia.template.levelpack.storage.ILevel;
import com.alvovia.template.levelpack.storage.ILevelSD;
import com.alvovia.template.levelpack.storage.LevelPack;
import com.alvovia.template.levelpack.storage.LevelPackSD;
import com.alvovia.template.levelpack.storage.Levels;
import com.tzgames.template.events.EventType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GameConfig extends BaseConfig implements Refreshable {

    /**
     * Game instance used only to reach its screen manager when showing the promo; it stays null
     * until setHost is called.
     */
    private MainGame host;
    @Override
    public ILevelSD createLevelSD(ILevel level) {
        // Casts to Level, so passing any other ILevel implementation throws ClassCastException;
        // the concrete overload then sizes the saved data by the level's item count.
        return createLevelSD((Level) level);
    }

    @Override
    public IGameData getInitialGameData() {
        return this.createInitialGameData();
    }

    /**
     * Hands the three collaborators to the base class setters; the host is not known at this point
     * and is supplied later through setHost.
     */
    public GameConfig(PromoSource promoSource, NetworkMonitor networkMonitor, AdRequestHandler adRequestHandler) {
        setPromoSource(promoSource);
        setNetworkMonitor(networkMonitor);
        setAdRequestHandler(adRequestHandler);
    }

    public void setHost(MainGame host){
        this.host = host;
    }

    @Override
    public LocaleProvider getLocaleProvider() {
        return Resources.getInstance();
    }

    @Override
    public boolean isCheatUnlocked() {
        return MenuScreen.isCheatUnlocked();
    }

    @Override
    public boolean isAdsDisabled() {
        return false;
    }

    @Override
    public boolean isOfflineMode() { return false; }

    @Override
    public int getMaxLevelCount(){
        return 150;
    }

    @Override
    public int getStartCoins() {
        return 0;
    }

    @Override
    public int getBonusCoins() {
        return 0;
    }

    @Override
    public int getLevelOffset(){
        return 0;
    }

    @Override
    public int getExtraLives(){
        return 0;
    }

    public ServerInfo getStatServerInfo() {
        // The anonymous source reads the stored stat server list again each time it is asked, and
        // the result of DownloadConfig's fetch is returned as it is.
        return new DownloadConfig<ServerInfo>(new ServerListSource() {
            @Override
            public List getServers() {
                List<ServerInfo> servers = ((GameData) getGameStorage().getGameData()).getStatServers();
                // A null stored list is replaced by a newly built default list, so this source
                // never returns null.
                return servers == null ? defaultStatServers() : servers;
            }
        }).fetch();
    }

    private List<ServerInfo> defaultStatServers() {
        List<ServerInfo> servers = new ArrayList<ServerInfo>();
        servers.add (new ServerInfo("203.0.113.10", "80", "/StatisticServer/rest/", 100000000));
        return servers;
    }

    @Override
    public int getRewardMultiplier() {
        return 1;
    }

    @Override
    public int getHintLimit() {
        return 3;
    }

    @Override
    public int getMinStars() {
        return 0;
    }

    @Override
    public boolean isTutorialEnabled() {
        return false;
    }

    /**
     * getInitialGameData returns the result of this method; the default server lists are built
     * anew on every call, so the returned data shares no list instances with other callers.
     */
    public GameData createInitialGameData() {
        return GameData.createInitial(true,
                500,
                1000,
                1500,
                0,
                defaultDownloadServers(),
                defaultStatServers(),
                false,
                null,
                GameConstants.downloadType,
                0,
                null,
                86400000L,
                defaultUpdateServers(),
                10,
                23,
                3,
                4,
                5,
                6);
    }

    /**
     * Each anonymous TypeToken subclass keeps the full generic type, which plain Class objects
     * lose to erasure, so Gson can rebuild the nested generic classes.
     */
    @Override
    public Type getGameVersionType() {
        return new TypeToken<GameVersion<GameData>>() {}.getType();
    }

    @Override
    public Type getLevelsType() {
        return new TypeToken<Levels<Level>>() {}.getType();
    }

    @Override
    public Type getLevelPackSDType() {
        return new TypeToken<LevelPackSD<LevelSD>>() {}.getType();
    }

    /**
     * The saved data is sized by the level's item count, so a level with no items gets a LevelSD
     * of size 0.
     */
    public LevelSD createLevelSD(Level level) {
        return new LevelSD(level.getItems().size());
    }

    @Override
    public Type getGameDataType() {
        return new TypeToken<GameData>() {}.getType();
    }

    @Override
    public List<ServerInfo> getDefaultGameServers() {
        List<ServerInfo> servers = new ArrayList<ServerInfo>();
        servers.add (new ServerInfo("203.0.113.11", "80", "/MultyGameServer/rest/", 100));
        servers.add (new ServerInfo("203.0.113.10", "80", "/MultyGameServer/rest/", 100));
        return servers;
    }

    public List<ServerInfo> defaultUpdateServers() {
        List<ServerInfo> servers = new ArrayList<ServerInfo>();
        servers.add (new ServerInfo("203.0.113.11", "80", "/UpdateServer/rest/", 100));
        servers.add (new ServerInfo("203.0.113.10", "80", "/UpdateServer/rest/", 100));
        return servers;
    }

    private List<ServerInfo> defaultDownloadServers() {
        List<ServerInfo> servers = new ArrayList<ServerInfo>();
        servers.add (new ServerInfo("203.0.113.12", "80", "/ftdmsa1/", 100000000));
        servers.add (new ServerInfo("203.0.113.13", "80", "/ftdmsa1/", 100000000));
        servers.add (new ServerInfo("203.0.113.11", "80", "/MultyGameServer/rest/resource/ftdmsa1/", 1));
        servers.add (new ServerInfo("203.0.113.10", "80", "/MultyGameServer/rest/resource/ftdmsa1/", 1));
        return servers;
    }

    /**
     * A null stored list falls back to the defaults. A pack index past the end of the list gives
     * 0 instead of throwing, but a negative one still throws from list.get.
     */
    @Override
    public int getStarThreshold(int packIndex) {
        int val = 0;
        List<Integer> list = ((GameData) getGameStorage().getGameData()).getStarTreshold();
        // Example: with no stored list and four available packs the defaults are [0, 1, 3, 5], so
        // pack index 3 gives 5 and index 4 gives 0.
        list = list == null ? defaultStarThresholds() : list;
        if (packIndex < list.size()) {
            val = list.get(packIndex);
        }
        return val;
    }

    /**
     * The first two packs need 0 and 1 stars, and each further pack up to the available count adds
     * (i + 1) * 2 + 1, that is 3, 5, 7 and so on. Because the available count is at least 3, the
     * list always has at least three entries, for example [0, 1, 3].
     */
    public List<Integer> defaultStarThresholds() {
        List<Integer> defaultVal = new ArrayList<Integer>(Arrays.asList(0, 1));
        int toAdd = defaultVal.size();
        for (int i = 0; i < getAvailablePackCount() - toAdd; i++) {
            defaultVal.add((i + 1) * 2 + 1);
        }
        return defaultVal;
    }

    @Override
    public int getLevelCountForPack(int packPosition) {
        return 10;
    }

    @Override
    public ServerListSource<ServerInfo> getDownloadServerSource() {


        // Like the stat source, this source and the update source read the stored list on every
        // getServers call, so a newer stored list takes effect without rebuilding the source.
        return new ServerListSource<ServerInfo>() {
            @Override
            public List<ServerInfo> getServers() {
                List<ServerInfo> servers = ((GameData) getGameStorage().getGameData()).getDownloadServers();
                return servers == null ? defaultDownloadServers() : servers;
            }
        };
    }

    @Override
    public ServerListSource<ServerInfo> getUpdateServerSource() {
        return new ServerListSource<ServerInfo>() {
            @Override
            public List<ServerInfo> getServers() {
                List<ServerInfo> servers = ((GameData) getGameStorage().getGameData()).getUpdateServers();
                return servers == null ? defaultUpdateServers() : servers;
            }
        };
    }

    @Override
    public ProgressCalculator<LevelSD> getProgressCalculator() {
        return new ProgressCalculator<LevelSD>() {

            @Override
            public float computeProgress(List<LevelSD> progress) {
                // The ratio is the found differences over the maximum across all saved levels; for
                // example, totals {6, 8} give 0.75.
                int[] totals = computeTotals(progress);
                return ((float) totals[0]) / totals[1];
            }

            @Override
            public int[] computeTotals(List<LevelSD> progress) {
                // totals[0] is the sum of found differences and totals[1] the sum of maximum
                // differences; an empty list gives {0, 0}.
                int found = 0;
                int max = 0;
                for (LevelSD sd : progress) {
                    found += sd.getFoundDiff();
                    max += sd.getMaxDiff();
                }
                return new int[] {found, max};
            }
        };
    }

    public int getRewardAmount() {
        return 50;
    }

    public int getRewardOffset() {
        return 0;
    }

    @Override
    public boolean isPremium(){
        return false;
    }

    @Override
    public LevelPackFilter<StarFilter, LevelPack> getLevelPackFilter() {
        return new LevelPackFilter<StarFilter, LevelPack>() {

            @Override
            public List<LevelPack> filterPacks(StarFilter filter, List<LevelPack> packs) {
                // For ALL the input list itself is returned, not a copy; every other recognised
                // filter works on a copy, so the caller's list is left intact.
                List<LevelPack> filteredPacks = packs;
                if (filter != StarFilter.ALL) {
                    int starCount = -1;

                    // LESS_3_STARS keeps only the packs whose star count from getStarsFor is below
                    // 3.
                    if (filter == StarFilter.LESS_3_STARS) {
                        filteredPacks = new ArrayList<LevelPack>(packs);
                        Iterator<LevelPack> it = filteredPacks.iterator();
                        while (it.hasNext()) {
                            if (getStarsFor(it.next()) >= 3) {
                                it.remove();
                            }
                        }
                    } else {
                        if (filter == StarFilter.EQUALS_0_STARS) {
                            starCount = 0;
                        } else if (filter == StarFilter.EQUALS_1_STARS) {
                            starCount = 1;
                        } else if (filter == StarFilter.EQUALS_2_STARS) {
                            starCount = 2;
                        } else if (filter == StarFilter.EQUALS_3_STARS) {
                            starCount = 3;
                        }
                        // A filter value not matched above leaves starCount at -1, and the input
                        // list is then returned unfiltered.
                        if (starCount != -1) {
                            filteredPacks = new ArrayList<LevelPack>(packs);
                            Iterator<LevelPack> it = filteredPacks.iterator();
                            while (it.hasNext()) {
                                if (getStarsFor(it.next()) != starCount) {
                                    it.remove();
                                }
                            }
                        }
                    }
                }
                return filteredPacks;
            }
        };
    }

    @Override
    public LevelFilter parseFilter(String filter) {
        // A string that StarFilter.parse cannot map gives null, which is turned into ALL so
        // callers always get a usable filter.
        StarFilter result = StarFilter.parse(filter);
        return result == null ? StarFilter.ALL : result;
    }

    @Override
    public String getProgressText(String dataId) {
        // Looks up the saved pack data by its id and formats it through formatProgress.
        return formatProgress(dataId, getLevelPackData(dataId));
    }

    @Override
    public String formatProgress(String dataId, LevelPackSD sd) {
        int found = 0;
        // a pack without saved levels is shown as 0/100
        int max = 100;
        // Example: two saved levels with found/max of 3/5 and 2/4 produce "5/9".
        if (sd.getLevelsSavedData().size() != 0) {
            max = 0;
            for (LevelSD levelSD : (List<LevelSD>) sd.getLevelsSavedData()) {
                found += levelSD.getFoundDiff();
                max += levelSD.getMaxDiff();
            }
        }
        return found + "/" + max;
    }

    @Override
    public int getMaxStars() {
        return 3;
    }

    @Override
    public int getAvailablePackCount() {
        // The stored count is used only when it is larger than the floor; a stored count of 1
        // still yields 3.
        return Math.max(minAvailableLevelPacks(), ((GameData) getGameStorage()
                .getGameData()).getAvailableLevelPacksCount());
    }

    @Override
    public int getExpectedPackCount() {
        // The same rule applies with a floor of 6: a stored expected count of 8 gives 8, and one
        // of 4 gives 6.
        return Math.max(minExpectedLevelPacks(), ((GameData) getGameStorage()
                .getGameData()).getExpectedLevelPacksCount());
    }

    public int minAvailableLevelPacks() {
        return 3;
    }

    public int minExpectedLevelPacks() {
        return 6;
    }

    public Map<String, String> defaultUpdateDates() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("en", "15 Nov 2015");
        map.put("ru", "15/11 2015");
        return map;
    }

    @Override
    public Map<String, String> getUpdateDates() {
        Map<String, String> map = ((GameData) getGameStorage().getGameData()).getExpectedUpdateDate();
        // A null stored map falls back to a newly built map with English and Russian entries.
        return map == null ? defaultUpdateDates() : map;
    }

    @Override
    public String getGameId() {
        return "ftdmsa1";
    }

    @Override
    public String getResourceFolder() {
        return "ftdmsa1";
    }

    @Override
    public int getPackSize() {
        return 3;
    }

    @Override
    public int getColumnCount() {
        return 4;
    }

    @Override
    public boolean isOfflineAllowed() {
        return false;
    }

    @Override
    public boolean isRatingEnabled() {
        return false;
    }

    @Override
    public EventType getEventType() {
        return GameConstants.coinsSource;
    }

    @Override
    public int getPromoFrequency() {
        int result = getAppConfig().getConfig().getIngamePromoDlgFrequency();
        // zero from the config means the promo dialog practically never shows
        return result == 0 ? Integer.MAX_VALUE - 1 : result;
    }

    @Override
    public PromoDialogType getPromoDialogType() {
        return PromoDialogType.of(getAppConfig().getConfig().getIngamePromoDlgType(), GameConstants.adPlacement);
    }

    @Override
    public boolean isAdsEnabled() {
        return true;
    }

    @Override
    public List<MoreLevelsInfo> getMoreLevels() {
        // Reads the stored list and its stored maximum and passes both to limitMoreLevels.
        return limitMoreLevels(((GameData) getGameStorage().getGameData()).getMoreLevels(),
                ((GameData) getGameStorage().getGameData()).getMaxMoreLevels());
    }

    @Override
    public int getMoreLevelsCount() {
        List<MoreLevelsInfo> moreLevels = getMoreLevels();
        // A null result from getMoreLevels counts as zero.
        return moreLevels == null ? 0 : moreLevels.size();
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void showPromo() {
        // Depends on setHost having been called first; the promo screen is pushed onto the overlay
        // layer of the host's screen manager.
        host.getScreenManager().pushScreen(new PromoScreen(host), ScreenManager.ScreenLayer.OVERLAY, true);
    }

    @Override
    public void onPause() {
    }

    @Override
    public boolean isTrackingEnabled() {
        return true;
    }

    @Override
    public String getEncoding() {
        return "UTF8";
    }
}
