/*
 * Serves the Android ad tests as an AdHost that is always online, accepts every placement, and
 * reports nothing installed or cached, with all preference stores held in memory. manager writes
 * an ad config JSON into the advar_prefs store and builds a fresh DefaultRewardService on the same
 * stores, with this object as promo source and event log. It returns an AdManager2 over them, so a
 * test calls manager before reading rewards. serveImage and servers set up a local server and its
 * config entry, and idleUntil pumps the Robolectric main looper while background work finishes.
 */
package com.alvovia.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alvovia.advar.ads.AdHost;
import com.alvovia.advar.ads.AdManager2;
import com.alvovia.coins.DefaultRewardService;
import com.alvovia.common.AdModels;
import com.alvovia.common.ads.storage.v2.AdBlock;
import com.alvovia.common.ads.storage.v2.AdBlockAdapter;
import com.alvovia.common.ads.storage.v2.AdVarData;
import com.alvovia.common.download.AdRequestHandler;
import com.alvovia.common.storage.ServerInfo;
import com.alvovia.game.AdConfig;
import com.alvovia.game.Preferences;
import com.google.gson.GsonBuilder;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * For the Android ad tests: an AdHost of this app (online, accepts every placement, nothing
 * installed), in-memory settings, and an AdManager2 fed an AdVarData through its saved config.
 */
public class AdTestHost implements AdHost {
    /**
     * Handed to AdManager2 as a supplier, so a change made by a test is seen on the next read.
     */
    public String locale = "en";
    /**
     * Returned by isRewardBlocked; set it before the promo is shown.
     */
    public boolean rewardBlocked;
    /**
     * Replaced on each manager call, so it always belongs to the last manager built.
     */
    public DefaultRewardService rewards;
    private final Map<String, MemoryPrefs> stores = new HashMap<>();
    /**
     * Each config name gets its own MemoryPrefs, created on first use and kept for this host's
     * lifetime, so stores survive repeated manager calls.
     */
    private final AdConfig config = new AdConfig(name -> stores.computeIfAbsent(name, n -> new MemoryPrefs()));

    /** An AdManager2 whose saved config is adVarJson (no version check is due). */
    public AdManager2 manager(String adVarJson) {
        // Stores the JSON and the current time under the two keys, and commits them before the
        // manager is built.
        config.getConfig("advar_prefs").put("k_s_av_d", adVarJson).put("k_am_l_v_c_ontime", System.currentTimeMillis()).commit();
        rewards = new DefaultRewardService("rewards", config, rewarded -> { }, this, this);
        return new AdManager2(RuntimeEnvironment.getApplication(), this, () -> locale, config, rewards, new AdRequestHandler(), false, false, "UTF-8");
    }

    /** Starts the servers' stand-in over root, serving a PNG as resource/<appId>?resId=name. */
    public StandInServer serveImage(File root, String name) throws IOException {
        File dir = new File(root, "resource/" + getAppId());
        dir.mkdirs();
        // Copies a bundled drawable PNG to resource/<appId>/<name> under root, so the served icon
        // decodes as a real image.
        Files.copy(Paths.get("src/main/res/drawable/baner_alvovia_640_100.png"), new File(dir, name).toPath());
        // Port 0 leaves the choice of port to the system; servers reads the chosen port back
        // through getPort.
        StandInServer server = new StandInServer(root, 0);
        server.start();
        return server;
    }

    /** The adVarServers entry of an AdVarData pointing at the server. */
    public static String servers(StandInServer server) {
        // Ends with a comma so that it can be placed in front of 'blocks' inside the same object.
        return "'adVarServers':[{'host':'127.0.0.1','port':'" + server.getPort() + "','path':'/','weight':1}],";
    }

    /** Runs the main looper until done holds (background downloads post to it), at most 5 s. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 100 rounds of 50 ms bound the wait at about 5 s. The condition is checked before each
        // sleep, and on timeout the method returns quietly, leaving the caller's assertions to
        // decide.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static AdVarData parse(String adVarJson) {
        // Parses blocks through AdBlockAdapter, then calls resolveAliases before returning the
        // data.
        AdVarData data = new GsonBuilder().registerTypeAdapter(AdBlock.class, new AdBlockAdapter()).create().fromJson(adVarJson, AdVarData.class);
        data.resolveAliases();
        return data;
    }

    public boolean accepts(AdModels.AdPlacement placement) { return true; }
    public ServerInfo getServerInfo() { return null; }
    public void logEvent(String group, String event, String details) { }
    public void logEvents(String group, String[] event, String[] details) { }
    /**
     * Returns a new empty AdVarData on each call; the manager gets its data from the saved config
     * instead.
     */
    public AdVarData getAdVarData() { return new AdVarData(); }
    public String getPromoTitle(String id) { return id; }
    public String getPromoTitleSource() { return "test"; }
    public Set<String> getPromoKeys() { return Collections.emptySet(); }
    public NetworkStatus getNetworkStatus() { return NetworkStatus.CONNECTED; }
    public boolean isConnected(NetworkStatus status) { return status == NetworkStatus.CONNECTED; }
    public boolean isOnline() { return true; }
    /**
     * Nothing is ever cached, so an icon that is not bundled has to be downloaded.
     */
    public boolean isCached(String resId) { return false; }
    /**
     * Names files file<id>; for example, id 3 gives file3.
     */
    public String createFileName(long nextFileId) { return "file" + nextFileId; }
    public boolean isSelfPromoEnabled() { return false; }
    public String getAppId() { return RuntimeEnvironment.getApplication().getPackageName(); }
    public boolean isRewardBlocked() { return rewardBlocked; }
    public boolean isPackageInstalled(String packageId) { return false; }

    static class MemoryPrefs implements Preferences {
        final Map<String, Object> values = new HashMap<>();

        /**
         * flush has nothing to write, because values live only in this map.
         */
        public boolean flush() { return true; }
        public boolean contains(String key) { return values.containsKey(key); }
        public Preferences remove(String key) { values.remove(key); return this; }
        public Preferences putInteger(String key, int value) { values.put(key, value); return this; }
        /**
         * A key must be read with the type it was stored as, or the cast throws
         * ClassCastException; a missing key returns the default.
         */
        public int getInteger(String key, int defValue) { return (Integer) values.getOrDefault(key, defValue); }
        public Preferences putLong(String key, long value) { values.put(key, value); return this; }
        public long getLong(String key, long defValue) { return (Long) values.getOrDefault(key, defValue); }
        public Preferences putString(String key, String value) { values.put(key, value); return this; }
        public String getString(String key, String defValue) { return (String) values.getOrDefault(key, defValue); }
        public Preferences putBoolean(String key, boolean value) { values.put(key, value); return this; }
        public boolean getBoolean(String key, boolean defValue) { return (Boolean) values.getOrDefault(key, defValue); }
    }
}
