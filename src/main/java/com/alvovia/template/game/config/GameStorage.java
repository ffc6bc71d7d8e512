/*
 * Keeps the game's saved state in one Preferences store as JSON written with Gson, and caches what
 * it loads so each value is read from the store only once. The game data and each pack's progress
 * are loaded lazily on first get, and each write is flushed at once. Callers change the progress
 * instance returned by getLevelPackSD and then call saveLevelPackSD, which writes that same cached
 * instance.
 */
package com.alvovia.template.game.config;

import com.alvovia.common.storage.IGameData;
import com.alvovia.game.Preferences;
import com.alvovia.template.levelpack.storage.LevelPackSD;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * What the config keeps between runs, in one Preferences: the game data (the built-in copy until
 * a newer one is stored), each pack's saved progress, the power balance and the selected pack.
 */
public class GameStorage {
    private static final String GAME_DATA = "gameData";
    private static final String POWER = "power";
    /**
     * A prefix followed by the pack id, so pack "forest" is stored under "pack.forest".
     */
    private static final String PACK = "pack.";
    private static final String SELECTED_PACK = "selectedPack";

    private final Preferences prefs;
    private final BaseConfig config;
    private final Gson gson = new Gson();
    /**
     * Progress instances cached by pack id, so every caller shares and changes the one object that
     * saveLevelPackSD later writes.
     */
    private final Map<String, LevelPackSD> packs = new HashMap<String, LevelPackSD>();
    private IGameData gameData;

    public GameStorage(Preferences prefs, BaseConfig config) {
        this.prefs = prefs;
        this.config = config;
    }

    public IGameData getGameData() {
        // Loaded once; a stored JSON copy wins over the config's built-in data, and the config's
        // concrete type is used because IGameData is an interface.
        if (gameData == null) {
            String json = prefs.getString(GAME_DATA, null);
            gameData = json == null ? config.getInitialGameData()
                    : gson.fromJson(json, config.getGameDataType());
        }
        return gameData;
    }

    /** Replaces the game data (with a newer one from the server) and saves it. */
    public void setGameData(IGameData gameData) {
        this.gameData = gameData;
        prefs.putString(GAME_DATA, gson.toJson(gameData)).flush();
    }

    public int getPower() {
        // Falls back to the config's start coins when no balance was ever saved or after
        // clearProgress removed it.
        return prefs.getInteger(POWER, config.getStartCoins());
    }

    public void setPower(int power) {
        prefs.putInteger(POWER, power).flush();
    }

    public String getSelectedPack() {
        return prefs.getString(SELECTED_PACK, null);
    }

    public void setSelectedPack(String packId) {
        prefs.putString(SELECTED_PACK, packId).flush();
    }

    /**
     * The pack's saved progress (the same instance until cleared); an empty one when the pack was
     * never played.
     */
    public LevelPackSD getLevelPackSD(String packId) {
        LevelPackSD sd = packs.get(packId);
        if (sd == null) {
            String json = prefs.getString(PACK + packId, null);
            sd = json == null ? new LevelPackSD() : gson.fromJson(json, config.getLevelPackSDType());
            packs.put(packId, sd);
        }
        return sd;
    }

    public void saveLevelPackSD(String packId) {
        // A pack that was never loaded is first created empty by getLevelPackSD and saved in that
        // state.
        prefs.putString(PACK + packId, gson.toJson(getLevelPackSD(packId))).flush();
    }

    /**
     * Drops the saved progress of the given packs and the power balance.
     */
    public void clearProgress(Iterable<String> packIds) {
        for (String packId : packIds) {
            prefs.remove(PACK + packId);
        }
        // The single flush here writes the pack removals from the loop together with this one.
        prefs.remove(POWER).flush();
        // Dropping the whole cache means a later get reloads every pack: cleared packs come back
        // empty, and packs not in packIds are read again from their stored JSON.
        packs.clear();
    }
}
