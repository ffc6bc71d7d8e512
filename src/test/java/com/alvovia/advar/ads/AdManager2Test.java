/*
 * Runs AdManager2 against a StandInServer whose files live in a temp directory. The class starts
 * the server once and points the download server setting at its port. Each test counts the
 * server's requests before acting and compares only the ones made after. Before every test the
 * prefixed preference files are wiped and Host's ad data is reset from SERVERS and BLOCKS, so a
 * config stored by one test cannot leak into the next. Host plays the app side, and tests flip its
 * online, accepts, promoKeys and installed fields to steer the manager.
 */
package com.alvovia.advar.ads;

import com.alvovia.coins.DefaultRewardService;
import com.alvovia.coins.RewardService;
import com.alvovia.common.AdModels.AdFetchMode;
import com.alvovia.common.AdModels.AdNetwork;
import com.alvovia.common.AdModels.AdPlacement;
import com.alvovia.common.ads.storage.v2.AdBlock;
import com.alvovia.common.ads.storage.v2.AdBlockAdapter;
import com.alvovia.common.ads.storage.v2.AdPart;
import com.alvovia.common.ads.storage.v2.AdSelfPromoDialogPart;
import com.alvovia.common.ads.storage.v2.AdVarData;
import com.alvovia.common.download.AdRequestHandler;
import com.alvovia.common.download.FileDownloader;
import com.alvovia.common.network.NetworkMonitor;
import com.alvovia.common.storage.ServerInfo;
import com.alvovia.game.AdConfig;
import com.alvovia.game.PrefsWrapper;
import com.alvovia.testutil.GdxTestApp;
import com.badlogic.gdx.Gdx;
import com.google.gson.GsonBuilder;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import standin.StandInServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;

/** AdManager2 on the desktop (null Context) against the servers' stand-in on loopback. */
public class AdManager2Test {
    /**
     * Prepended to every preference file name the tests open, keeping them apart from files that
     * use the bare names.
     */
    private static final String PREFIX = "ftdgdx-ads-test-";
    /**
     * Both servers answer on loopback; the weight of 100000000 against 1 is what puts /a/ first in
     * the request order loadConfig asserts.
     */
    private static final String SERVERS = "\"adVarServers\":[{\"host\":\"127.0.0.1\",\"port\":\"1\",\"path\":\"/a/\",\"weight\":100000000},"
            + "{\"host\":\"127.0.0.1\",\"port\":\"1\",\"path\":\"/b/\",\"weight\":1}]";
    /**
     * weightsFollowLocaleListsInstallsAndFetchMode picks parts by index, so their order matters.
     * Parts 0 and 1 are plain ADMOB and VUNGLE, 2 is the self-promo dialog for pkg with weight 12,
     * 3 is ADMOB only in ru and 4 is ADMOB outside ru. MAIN_MENU_NOTICE has probability 0, so its
     * roll misses, as the blank-part test expects.
     */
    private static final String BLOCKS = "\"blocks\":{\"GAME_WIN_SCREEN_INTERSTITIAL\":{\"probability\":100,\"parts\":["
            + "{\"adType\":\"ADMOB\",\"id\":\"u1\",\"weight\":1},{\"adType\":\"VUNGLE\",\"weight\":1},"
            + "{\"adType\":\"SELF_GAME\",\"subTypeId\":\"dialog\",\"packageId\":\"pkg\",\"weight\":12},"
            + "{\"adType\":\"ADMOB\",\"weight\":4,\"loc\":{\"locType\":\"in\",\"locs\":[\"ru\"]}},"
            + "{\"adType\":\"ADMOB\",\"weight\":4,\"loc\":{\"locType\":\"out\",\"locs\":[\"ru\"]}}]},"
            + "\"MAIN_MENU_NOTICE\":{\"probability\":0,\"parts\":[{\"adType\":\"ADMOB\",\"weight\":1}]}}";
    private static StandInServer server;

    private final AdConfig config = new AdConfig(name -> GdxTestApp.call(() -> new PrefsWrapper(Gdx.app.getPreferences(PREFIX + name))));
    private final Host host = new Host();

    @BeforeClass
    public static void startServer() throws Exception {
        File root = Files.createTempDirectory("standin").toFile();
        // The hello body 2 equals the version in the config file below, which is why a second
        // reload stops after hello.
        write(root, "b/hello/app1", "2");
        // The served config lists /b/ for both servers, so once it is stored every later hello
        // goes to /b/ directly.
        write(root, "b/config/app1", "{\"version\":2," + SERVERS.replace("/a/", "/b/") + "," + BLOCKS
                + ",\"aliases\":{\"END_PACK_TEXT_DIALOG\":\"GAME_WIN_SCREEN_INTERSTITIAL\"}}");
        server = new StandInServer(root, 0);
        server.start();
        // Set after start, so the port is the one the server actually bound.
        System.setProperty(FileDownloader.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty(FileDownloader.SERVER_PROPERTY);
        server.stop();
    }

    @Before
    public void clearPrefs() {
        // Both stores are cleared on the libGDX thread and flushed, so a config or reward written
        // by an earlier test does not reach this one.
        GdxTestApp.run(() -> {
            for (String name : new String[] {"advar_prefs", "rewards"}) {
                Gdx.app.getPreferences(PREFIX + name).clear();
                Gdx.app.getPreferences(PREFIX + name).flush();
            }
        });
        // Parsed with AdBlockAdapter registered for AdBlock, and with no version field, unlike the
        // served config whose version is 2.
        host.data = new GsonBuilder().registerTypeAdapter(AdBlock.class, new AdBlockAdapter()).create()
                .fromJson("{" + SERVERS + "," + BLOCKS + "}", AdVarData.class);
    }

    private static void write(File root, String path, String text) throws Exception {
        File file = new File(root, path);
        // Creates nested folders such as b/config first, so the write can succeed.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private AdManager2 manager(RewardService rewards, boolean statNewInstall, boolean zip) {
        // The two flags are the new-install stat and zipped download switches the tests vary; the
        // supplier always answers en.
        return new AdManager2(null, host, () -> "en", config, rewards, new AdRequestHandler(), statNewInstall, zip, "UTF-8");
    }

    private DefaultRewardService rewards() {
        // Uses the same config, so its store is the prefixed rewards file cleared before each
        // test.
        return new DefaultRewardService("rewards", config, null, host, null);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms up to 200 times, about 10 seconds, then asserts, so a condition that
        // never comes true fails the test rather than hanging it.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static List<String> since(int start) {
        // Requests before start belong to earlier steps or tests, since the server is shared by
        // the whole class.
        List<String> requests = server.getRequests();
        return requests.subList(start, requests.size());
    }

    private void loadConfig(boolean zip, String configRequest) throws Exception {
        AdManager2 manager = manager(rewards(), false, zip);
        List<AdProvider> told = new CopyOnWriteArrayList<>();
        manager.addListener(told::add);
        int start = server.getRequests().size();
        host.online = true;
        manager.reload();
        // The listener fires once the config is in, so awaiting its first call waits for the
        // download.
        await(() -> !told.isEmpty());

        // the first server fails, the next one answers; the aliased placement gets its block
        assertEquals(Arrays.asList("/a/hello/app1", "/b/hello/app1", configRequest), since(start));
        assertSame(manager, told.get(0));
        assertEquals(2, manager.getVarData().getVersion());
        assertSame(manager.getVarData().getAdBlock(AdPlacement.GAME_WIN_SCREEN_INTERSTITIAL),
                manager.getVarData().getAdBlock(AdPlacement.END_PACK_TEXT_DIALOG));
        host.online = false;
        // A fresh manager with the host offline still sees version 2, so the downloaded config was
        // kept in preferences, not only in memory.
        assertEquals(2, manager(rewards(), false, zip).getVarData().getVersion());
    }

    @Test
    public void reloadDownloadsTheZippedBase64Config() throws Exception {
        loadConfig(true, "/b/config/app1?zipb64=true");
    }

    @Test
    public void reloadDownloadsANewerConfigAndStoresItThenAnEqualVersionIsNotDownloaded() throws Exception {
        loadConfig(false, "/b/config/app1");
        AdManager2 manager = manager(rewards(), false, false);
        config.getConfig("advar_prefs").put("k_am_l_v_c_ontime", 0L).commit();
        int start = server.getRequests().size();
        host.online = true;
        manager.reload();
        // One request is awaited, then 300 ms more lets any config download that would follow show
        // up before the list is checked.
        await(() -> since(start).size() == 1);
        Thread.sleep(300);
        assertEquals(Collections.singletonList("/b/hello/app1"), since(start));
    }

    @Test
    public void retriesStopWhenEveryServerFailed() throws Exception {
        // Neither /a/ nor /c/ exists in the server's files, so both hello requests fail.
        host.data = new GsonBuilder().create().fromJson("{" + SERVERS.replace("/b/", "/c/") + "}", AdVarData.class);
        AdManager2 manager = manager(rewards(), false, false);
        int start = server.getRequests().size();
        host.online = true;
        manager.reload();
        await(() -> since(start).size() == 2);
        Thread.sleep(300);
        // Compared as sets because the order of the two attempts is not asserted; the extra 300 ms
        // shows that no third request follows.
        assertEquals(new HashSet<>(Arrays.asList("/a/hello/app1", "/c/hello/app1")), new HashSet<>(since(start)));
    }

    @Test
    public void statsReachTheStatServer() throws Exception {
        host.online = true;
        DefaultRewardService rewards = rewards();
        int start = server.getRequests().size();
        AdManager2 manager = manager(rewards, true, false);
        // Creating the manager with the stat flag on already sends /stat/new/. The expected list
        // below holds it once, so the explicit tryStatNewInstall after it adds no second request.
        await(() -> since(start).stream().anyMatch(r -> r.startsWith("/stat/new/")));
        manager.tryStatNewInstall();

        assertTrue(rewards.offerReward("pkg", 5, "Game", "menu", RewardService.RewardType.COINS));
        host.promoKeys.add("pkg");
        // Applying the reward with pkg among the host's promo keys produces both the promo and
        // wait stats, with src from getPromoTitleSource and menu from the offer.
        rewards.applyRewards();
        await(() -> since(start).stream().anyMatch(r -> r.startsWith("/stat/promo/")));
        await(() -> since(start).stream().anyMatch(r -> r.startsWith("/stat/wait/")));
        Thread.sleep(300);
        List<String> stats = new ArrayList<>();
        for (String request : since(start)) {
            if (request.startsWith("/stat/")) {
                // The ad id is null followed by a varying signed number, so the regex cuts it to a
                // fixed adid=null before comparing.
                stats.add(request.replaceAll("adid=null-?\\d+", "adid=null"));
            }
        }
        // Sorted because the stats arrive from separate requests in no fixed order.
        Collections.sort(stats);
        assertEquals(Arrays.asList("/stat/new/app1?adid=null", "/stat/promo/src/menu/pkg?adid=null",
                "/stat/wait/src/menu/pkg?adid=null"), stats);
    }

    @Test
    public void adIdFallsBackToNullAndCachePathsAreKeptByResId() throws Exception {
        AdManager2 manager = manager(rewards(), false, false);
        assertTrue(manager.getAdId().matches("null-?\\d+"));
        // each call without an id looks it up again, until two lookups failed
        await(() -> Integer.parseInt(manager.getAdId().substring(4)) >= 2);
        String id = manager.getAdId();
        Thread.sleep(200);
        // After 200 ms the id is unchanged, so lookups have stopped.
        assertEquals(id, manager.getAdId());

        assertNull(manager.getCachedPath("icon"));
        manager.storeCachePath("icon", "http://127.0.0.1/icon.png");
        assertEquals("http://127.0.0.1/icon.png", manager.getCachedPath("icon"));
    }

    @Test
    public void blankPartWithoutBlockOnAMissedRollOrWhenTheHostRefusesThePlacement() {
        AdManager2 manager = manager(rewards(), false, false);
        // IN_GAME_TEXT_DIALOG has no block in BLOCKS, and the blank part it gets carries subTypeId
        // ad_si.
        assertEquals("ad_si", manager.getAdPart(AdPlacement.IN_GAME_TEXT_DIALOG, null, AdFetchMode.DEVIDE).getSubTypeId());
        assertEquals(AdNetwork.SITE, manager.getAdPart(AdPlacement.MAIN_MENU_NOTICE, null, AdFetchMode.DEVIDE).getAdType());
        host.accepts = false;
        // With accepts false, even the probability-100 block gives SITE.
        assertEquals(AdNetwork.SITE, manager.getAdPart(AdPlacement.GAME_WIN_SCREEN_INTERSTITIAL, null, AdFetchMode.DEVIDE).getAdType());
    }

    @Test
    public void pickSkipsExcludedNetworksAndNetworkTypesWhileOffline() {
        AdManager2 manager = manager(rewards(), false, false);
        host.online = true;
        Set<AdNetwork> except = EnumSet.of(AdNetwork.ADMOB, AdNetwork.SELF_GAME);
        Set<AdNetwork> picked = EnumSet.noneOf(AdNetwork.class);
        for (int i = 0; i < 30; i++) {
            // Excluding ADMOB and SELF_GAME leaves only part 1, so all 30 picks must be VUNGLE.
            picked.add(manager.getAdPart(AdPlacement.GAME_WIN_SCREEN_INTERSTITIAL, except, AdFetchMode.DEVIDE).getAdType());
        }
        assertEquals(EnumSet.of(AdNetwork.VUNGLE), picked);

        host.online = false;
        for (int i = 0; i < 30; i++) {
            // Offline, every one of 30 picks is the self-promo dialog part, so the network parts
            // are passed over.
            AdPart part = manager.getAdPart(AdPlacement.GAME_WIN_SCREEN_INTERSTITIAL, null, AdFetchMode.DEVIDE);
            assertTrue(part instanceof AdSelfPromoDialogPart);
            assertEquals("pkg", ((AdSelfPromoDialogPart) part).getPackageId());
        }
    }

    @Test
    public void weightsFollowLocaleListsInstallsAndFetchMode() {
        DefaultRewardService rewards = rewards();
        AdManager2 manager = manager(rewards, false, false);
        List<AdPart> parts = manager.getVarData().getAdBlock(AdPlacement.GAME_WIN_SCREEN_INTERSTITIAL).getParts();
        AdPart promo = parts.get(2);
        // The in list matches RU as ru, so case is ignored. Part 3 keeps 4 for ru and drops to 0
        // for en, and part 4 does the reverse.
        assertEquals(4, manager.getAdWeight(parts.get(3), true, "RU", AdFetchMode.DEVIDE));
        assertEquals(0, manager.getAdWeight(parts.get(3), true, "en", AdFetchMode.DEVIDE));
        assertEquals(0, manager.getAdWeight(parts.get(4), true, "ru", AdFetchMode.DEVIDE));
        assertEquals(4, manager.getAdWeight(parts.get(4), true, "en", AdFetchMode.DEVIDE));

        // Before any reward for pkg, SKIP leaves the promo at its full 12.
        assertEquals(12, manager.getAdWeight(promo, true, "en", AdFetchMode.SKIP));
        rewards.offerReward("pkg", 5, "Game", "menu", RewardService.RewardType.COINS);
        host.promoKeys.add("pkg");
        rewards.applyRewards();
        // With a reward applied for pkg, DEVIDE lowers 12 to 2, SKIP drops it to 0 and USE_AS_IS
        // keeps 12.
        assertEquals(2, manager.getAdWeight(promo, true, "en", AdFetchMode.DEVIDE));
        assertEquals(0, manager.getAdWeight(promo, true, "en", AdFetchMode.SKIP));
        assertEquals(12, manager.getAdWeight(promo, true, "en", AdFetchMode.USE_AS_IS));
        host.installed.add("pkg");
        // Once pkg counts as installed, even USE_AS_IS gives 0.
        assertEquals(0, manager.getAdWeight(promo, true, "en", AdFetchMode.USE_AS_IS));
    }

    /** The app side of the ad layer, as a launcher gives it. */
    static class Host implements AdHost {
        /**
         * Volatile because tests flip it while the manager's download threads read it.
         */
        volatile boolean online;
        boolean accepts = true;
        AdVarData data;
        final Set<String> promoKeys = new HashSet<>();
        final Set<String> installed = new HashSet<>();

        public boolean accepts(AdPlacement placement) {
            return accepts;
        }

        public ServerInfo getServerInfo() {
            // Stats go to the /stat/ path, which is where the stat test finds them on the running
            // server.
            return new ServerInfo("127.0.0.1", "1", "/stat/", 1);
        }

        public void logEvent(String group, String event, String details) {
        }

        public void logEvents(String group, String[] event, String[] details) {
        }

        public AdVarData getAdVarData() {
            return data;
        }

        public String getPromoTitle(String id) {
            return id;
        }

        public String getPromoTitleSource() {
            return "src";
        }

        public Set<String> getPromoKeys() {
            return promoKeys;
        }

        public NetworkStatus getNetworkStatus() {
            return online ? NetworkStatus.CONNECTED : NetworkStatus.DISCONNECTED;
        }

        public boolean isConnected(NetworkMonitor.NetworkStatus status) {
            return status == NetworkStatus.CONNECTED;
        }

        public boolean isOnline() {
            return online;
        }

        public boolean isCached(String resId) {
            return false;
        }

        public String createFileName(long nextFileId) {
            return "f" + nextFileId;
        }

        public boolean isSelfPromoEnabled() {
            return false;
        }

        public String getAppId() {
            return "app1";
        }

        public boolean isRewardBlocked() {
            return false;
        }

        public boolean isPackageInstalled(String packageId) {
            return installed.contains(packageId);
        }
    }
}
