package com.alvovia.testutil;

import com.alvovia.common.download.ServerListSource;
import com.alvovia.common.promo.PromoDialogType;
import com.alvovia.common.storage.IGameData;
import com.alvovia.common.storage.MoreLevelsInfo;
import com.alvovia.common.storage.ServerInfo;
import com.alvovia.lang.Languages.Language;
import com.alvovia.locale.LocaleProvider;
import com.alvovia.locale.Localizer;
import com.alvovia.template.game.config.BaseConfig;
import com.alvovia.template.levelpack.LevelFilter;
import com.alvovia.template.levelpack.LevelPackFilter;
import com.alvovia.template.levelpack.ProgressCalculator;
import com.alvovia.template.levelpack.storage.ILevel;
import com.alvovia.template.levelpack.storage.ILevelSD;
import com.alvovia.template.levelpack.storage.LevelPack;
import com.alvovia.template.levelpack.storage.LevelPackSD;
import com.alvovia.template.levelpack.storage.Levels;
import com.badlogic.gdx.Gdx;
import com.cyvanix.ftdgdx.levelpack.storage.GameData;
import com.cyvanix.ftdgdx.levelpack.storage.Level;
import com.cyvanix.ftdgdx.levelpack.storage.LevelSD;
import com.google.gson.reflect.TypeToken;
import com.tzgames.template.events.EventType;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * A game's settings for the template's tests (GameConfig needs MainGame): the built-in packs,
 * LevelSD progress, start power 20, unlock thresholds 0/1/3 stars, texts equal to their keys.
 * fresh() starts GdxTestApp (libGDX files and preferences) and clears what an earlier test stored.
 */
public class TestConfig extends BaseConfig {
    public static final String GAME_ID = "ftdgdx-host-test";

    public static TestConfig fresh() {
        GdxTestApp.run(() -> Gdx.app.getPreferences(GAME_ID).clear());
        return open();
    }

    /** A new config over what is stored now, as after a restart. */
    public static TestConfig open() {
        TestConfig config = new TestConfig();
        config.initialize();
        config.load();
        config.setLocalizer(new Localizer(config.getLocaleProvider(), id -> id, null, null, "!"));
        return config;
    }

    @Override
    public LocaleProvider getLocaleProvider() {
        return new LocaleProvider() {
            public Language getDefaultLocale(ContentType type) {
                return Language.EN;
            }

            public boolean isLocaleSupported(ContentType type, Language locale) {
                return locale == Language.EN;
            }

            public Map<Language, Integer> getLocaleIndices() {
                return null;
            }

            public Map<Language, Language> getFallbackLocales() {
                return null;
            }
        };
    }

    @Override
    public ILevelSD createLevelSD(ILevel level) {
        return new LevelSD(((Level) level).getItems().size());
    }

    @Override
    public ProgressCalculator<LevelSD> getProgressCalculator() {
        return new ProgressCalculator<LevelSD>() {
            public float computeProgress(List<LevelSD> progress) {
                int[] totals = computeTotals(progress);
                return (float) totals[0] / totals[1];
            }

            public int[] computeTotals(List<LevelSD> progress) {
                int[] totals = new int[2];
                for (LevelSD sd : progress) {
                    totals[0] += sd.getFoundDiff();
                    totals[1] += sd.getMaxDiff();
                }
                return totals;
            }
        };
    }

    @Override
    public int getStarThreshold(int starNumber) {
        List<Integer> thresholds = Arrays.asList(0, 1, 3);
        return starNumber < thresholds.size() ? thresholds.get(starNumber) : 0;
    }

    @Override
    public Type getLevelsType() {
        return new TypeToken<Levels<Level>>() {}.getType();
    }

    @Override
    public Type getLevelPackSDType() {
        return new TypeToken<LevelPackSD<LevelSD>>() {}.getType();
    }

    @Override
    public Type getGameDataType() {
        return GameData.class;
    }

    @Override
    public String getProgressText(String dataId) {
        return formatProgress(dataId, getLevelPackData(dataId));
    }

    @Override
    public String formatProgress(String dataId, LevelPackSD sd) {
        int[] totals = getProgressCalculator().computeTotals(sd.getLevelsSavedData());
        return totals[0] + "/" + totals[1];
    }

    @Override public int getStartCoins() { return 20; }
    @Override public int getMaxStars() { return 3; }
    @Override public int getAvailablePackCount() { return 3; }
    @Override public String getGameId() { return GAME_ID; }
    @Override public String getResourceFolder() { return GAME_ID; }
    @Override public IGameData getInitialGameData() { return new GameData(); }
    @Override public boolean isCheatUnlocked() { return false; }
    @Override public boolean isAdsDisabled() { return false; }
    @Override public boolean isOfflineMode() { return false; }
    @Override public int getMaxLevelCount() { return 150; }
    @Override public int getBonusCoins() { return 0; }
    @Override public int getLevelOffset() { return 0; }
    @Override public int getExtraLives() { return 0; }
    @Override public int getRewardMultiplier() { return 1; }
    @Override public int getHintLimit() { return 3; }
    @Override public int getMinStars() { return 0; }
    @Override public boolean isTutorialEnabled() { return false; }
    @Override public Type getGameVersionType() { return null; }
    @Override public List<ServerInfo> getDefaultGameServers() { return null; }
    @Override public int getLevelCountForPack(int packPosition) { return 10; }
    @Override public ServerListSource<ServerInfo> getDownloadServerSource() { return null; }
    @Override public ServerListSource<ServerInfo> getUpdateServerSource() { return null; }
    @Override public boolean isPremium() { return false; }
    @Override public LevelPackFilter<StarFilter, LevelPack> getLevelPackFilter() { return null; }
    @Override public LevelFilter parseFilter(String filter) { return null; }
    @Override public int getExpectedPackCount() { return 6; }
    @Override public Map<String, String> getUpdateDates() { return null; }
    @Override public int getPackSize() { return 3; }
    @Override public int getColumnCount() { return 4; }
    @Override public boolean isOfflineAllowed() { return false; }
    @Override public boolean isRatingEnabled() { return false; }
    @Override public EventType getEventType() { return EventType.COINS; }
    @Override public int getPromoFrequency() { return 0; }
    @Override public PromoDialogType getPromoDialogType() { return null; }
    @Override public boolean isAdsEnabled() { return true; }
    @Override public List<MoreLevelsInfo> getMoreLevels() { return null; }
    @Override public int getMoreLevelsCount() { return 0; }
    @Override public void onLoad() { }
    @Override public void showPromo() { }
    @Override public void onPause() { }
    @Override public boolean isTrackingEnabled() { return false; }
    @Override public String getEncoding() { return "UTF8"; }
}
