/*
 * Tests DefaultRewardService's cycle of offering a reward and granting it on install, over libGDX
 * preferences in a headless GdxTestApp. The test's PromoSource reports the installed set as the
 * installed package ids. The ServerAware and AdVarSink fakes write every logged event into events
 * as pipe-joined strings, so assertions can check both the stored state and what was reported.
 * Prefs are cleared before each test, and a second service built on the same pref name shows what
 * survives a restart.
 */
package com.alvovia.coins;

import com.alvovia.advar.ad.AdVarSink;
import com.alvovia.advar.ads.ServerAware;
import com.alvovia.common.storage.ServerInfo;
import com.alvovia.game.AdConfig;
import com.alvovia.game.PrefsWrapper;
import com.alvovia.game.PromoSource;
import com.alvovia.testutil.GdxTestApp;
import com.badlogic.gdx.Gdx;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.*;

public class DefaultRewardServiceTest {
    private final String prefName = "ftdgdx-reward-test";
    /**
     * Each config name opens the libGDX preferences of that name, wrapped in a PrefsWrapper.
     */
    private final AdConfig config = new AdConfig(name -> GdxTestApp.call(() -> new PrefsWrapper(Gdx.app.getPreferences(name))));
    private final Set<String> installed = new HashSet<>();
    private final List<String> events = new ArrayList<>();
    /**
     * Set by the grant callback to the map of ids rewarded by the last applyRewards; it stays null
     * until a grant happens.
     */
    private Map<String, RewardData.RewardAppData> granted;

    private final PromoSource promoSource = new PromoSource() {
        public String getPromoTitle(String id) {
            return "Title of " + id;
        }

        public String getPromoTitleSource() {
            return "src";
        }

        public Set<String> getPromoKeys() {
            return installed;
        }
    };

    private final ServerAware stats = new ServerAware() {
        public ServerInfo getServerInfo() {
            return null;
        }

        public void logEvent(String group, String event, String details) {
            events.add(group + "|" + event + "|" + details);
        }

        public void logEvents(String group, String[] event, String[] details) {
            // Only details[1] is kept, so the assertions see the group joined with the second
            // detail, for example type and coins.
            events.add(group + "|" + details[1]);
        }
    };

    private final AdVarSink sink = new AdVarSink() {
        public void logClick(String source, String id, String where) {
            events.add("click|" + source + "|" + id + "|" + where);
        }

        public void logImpression(String source, String id, String where) {
            events.add("impression|" + source + "|" + id + "|" + where);
        }
    };

    private DefaultRewardService service() {
        DefaultRewardService service = new DefaultRewardService(prefName, config, rewarded -> granted = rewarded, promoSource, stats);
        service.setAdVarSink(sink);
        return service;
    }

    @Before
    public void clearPrefs() {
        GdxTestApp.run(() -> Gdx.app.getPreferences(prefName).clear());
    }

    @Test
    public void offerThenInstallGrantsOnceAndSurvivesRestart() {
        DefaultRewardService service = service();
        assertTrue(service.offerReward("app.a", 50, null, "menu", RewardService.RewardType.COINS));
        assertTrue(service.offerReward("app.b", 10, "B", "menu", RewardService.RewardType.ADS_OFF));
        // An offer is logged at once as a click, carrying source src, the id and where.
        assertTrue(events.contains("click|src|app.a|menu"));

        // app.other is installed but was never offered, so it must not be granted; app.b was
        // offered but is not installed, so it stays waiting.
        installed.add("app.a");
        installed.add("app.other");
        service.applyRewards();

        assertEquals(1, granted.size());
        assertEquals("Title of app.a", granted.get("app.a").getTitle());
        assertEquals(50, granted.get("app.a").getReward());
        assertTrue(service.getRewardData().getWaiting().containsKey("app.b"));
        // A grant logs the id under Promo Installed AdVar, the type as lower-case coins, and an
        // impression with the same where as the offer.
        assertTrue(events.contains("Promo Installed AdVar|app.a"));
        assertTrue(events.contains("Promo Installed Type|type|coins"));
        assertTrue(events.contains("impression|src|app.a|menu"));

        assertFalse("a rewarded id is not offered again", service.offerReward("app.a", 50, null, "menu", RewardService.RewardType.COINS));

        // A fresh service on the same prefs reloads the rewarded count and the waiting list.
        // isNewPromo is false for the rewarded id and still true for the id that was only offered.
        DefaultRewardService restarted = service();
        assertEquals(1, restarted.getRewardedCount());
        assertTrue(restarted.getRewardData().getWaiting().containsKey("app.b"));
        assertFalse(restarted.isNewPromo("app.a"));
        assertTrue(restarted.isNewPromo("app.b"));
    }

    @Test
    public void failedSaveRevertsTheWait() {
        // A config that returns no preferences makes the save fail. The offer is then refused, the
        // wait is taken back and nothing is logged.
        AdConfig noPrefs = new AdConfig(name -> null);
        DefaultRewardService service = new DefaultRewardService(prefName, noPrefs, rewarded -> granted = rewarded, promoSource, stats);
        service.setAdVarSink(sink);

        assertFalse(service.offerReward("app.a", 50, "A", "menu", RewardService.RewardType.COINS));
        assertTrue(service.getRewardData().getWaiting().isEmpty());
        assertTrue(events.isEmpty());
    }

    @Test
    public void unknownStoredTypeMapsToTheDefault() {
        RewardData.RewardAppData data = new RewardData.RewardAppData(1, "t", "w", RewardService.RewardType.COINS);
        // A stored code that matches no type makes getRewardTypeE return the default it is given.
        data.rewardType = 7;
        assertEquals(RewardService.RewardType.UNKNOWN, data.getRewardTypeE(RewardService.RewardType.UNKNOWN));
    }
}
