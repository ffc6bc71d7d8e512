/*
 * Runs BannerManager under Robolectric on a real LinearLayout, with AdTestHost building the
 * AdManager2 from each test's single-quoted JSON for the MAIN_MENU_NOTICE placement. Each test
 * loads a banner, then reads what landed at child 0 of the container: its drawable's resource id
 * or the activity a click starts.
 */
package com.alvovia.advar.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alvovia.advar.R;
import com.alvovia.coins.RewardService;
import com.alvovia.common.AdModels.AdNetwork;
import com.alvovia.common.AdModels.AdPlacement;
import com.alvovia.testutil.AdTestHost;
import com.google.android.gms.ads.AdView;
import com.revmob.ads.banner.RevMobBanner;
import standin.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BannerManagerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final LinearLayout container = new LinearLayout(activity);
    private final AdTestHost host = new AdTestHost();

    private BannerManager banners(String adVarJson) {
        return new BannerManager(activity, container, AdPlacement.MAIN_MENU_NOTICE, host.manager(adVarJson), RewardService.RewardType.COINS);
    }

    private static String block(String parts) {
        // Every block carries a REVMOB key, so a REVMOB part can load whenever it is picked.
        return "{'appKeys':{'REVMOB':{'key':'rm'}},'blocks':{'MAIN_MENU_NOTICE':{'probability':100,'parts':[" + parts + "]}}}";
    }

    @Test
    public void destroyRemovesTheLoadedAdMobBannerAndNoneIsAddedAfter() {
        BannerManager banners = banners(block("{'adType':'ADMOB','id':'unit-1','weight':1}"));
        banners.loadBanner(null, false);
        AdView adView = (AdView) container.getChildAt(0);
        // The AdView holds one child once the ADMOB banner has loaded.
        assertEquals(1, adView.getChildCount());

        banners.destroy();
        assertEquals(0, container.getChildCount());
        // destroy clears the AdView's own child as well as removing the AdView from the container.
        assertEquals(0, adView.getChildCount());
        banners.loadBanner(null, false);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void failedNetworkIsExcludedFromTheNextPick() {
        BannerManager banners = banners(block("{'adType':'ADMOB','id':'unit-1','weight':1},{'adType':'REVMOB','weight':1}"));
        for (int i = 0; i < 10; i++) {
            // The first argument names the network that just failed. With ADMOB excluded, the only
            // other part, REVMOB, must win all ten picks.
            banners.loadBanner(AdNetwork.ADMOB, false);
            assertTrue(container.getChildAt(0) instanceof RevMobBanner);
            // Clearing after each load keeps child 0 pointing at the newest banner.
            container.removeAllViews();
        }
    }

    private View blankBanner(String type, String locale) {
        host.locale = locale;
        container.removeAllViews();
        // The data has no blocks at all, only the blank banner settings, so the SITE blank banner
        // is what loads.
        banners("{'blankBannerType':'" + type + "','blankBannerUrl':'http://example.com/thanks'}").loadBanner(null, false);
        return container.getChildAt(0);
    }

    private static int imageRes(View view) {
        // Reads which drawable resource the ImageView was created from.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void siteShowsTheBlankBannerByTypeAndLanguage() {
        assertEquals(R.drawable.baner_alvovia_640_100, imageRes(blankBanner("varrav", "en")));
        // thank has no image for de here, so it falls back to the English one.
        assertEquals(R.drawable.baner_thank_640_100_en, imageRes(blankBanner("thank", "de")));
        View ru = blankBanner("thank", "ru");
        assertEquals(R.drawable.baner_thank_640_100_ru, imageRes(ru));
        ru.performClick();
        // Clicking the blank banner starts an activity whose data is blankBannerUrl.
        assertEquals("http://example.com/thanks", shadowOf(activity).getNextStartedActivity().getDataString());
        // Type none adds no view, so child 0 is null.
        assertNull(blankBanner("none", "en"));
    }

    /**
     * The reward of 5 here is the amount the click test later finds waiting for com.example.game.
     */
    private static final String PROMO = "{'adType':'SELF_GAME','subTypeId':'banner','packageId':'com.example.game','reward':5,'weight':1,'defaultLoc':'en','port':{'en':'%s'}}";

    @Test
    public void selfPromoShowsTheBundledImageAndAClickOffersTheRewardAndOpensTheStore() {
        // The bundled file name resolves to the packaged drawable, with no download.
        banners(block(String.format(PROMO, "baner_alvovia_640_100.png"))).loadBanner(null, false);
        View view = container.getChildAt(0);
        assertEquals(R.drawable.baner_alvovia_640_100, imageRes(view));

        view.performClick();
        // The click leaves the reward waiting, not yet applied, and then starts the store page for
        // the package.
        assertEquals(5, host.rewards.getRewardData().getWaiting().get("com.example.game").getReward());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.game", store.getDataString());
    }

    @Rule
    public TemporaryFolder serverFiles = new TemporaryFolder();

    @Test
    public void selfPromoImageThatIsNotBundledIsDownloadedFromTheResourceServer() throws Exception {
        StandInServer server = host.serveImage(serverFiles.getRoot(), "promo_banner");
        try {
            // The servers entry is spliced in front of appKeys, so the resource request goes to
            // this test's server.
            banners(block(String.format(PROMO, "promo_banner")).replace("{'appKeys'", "{" + AdTestHost.servers(server) + "'appKeys'")).loadBanner(null, false);
            ImageView view = (ImageView) container.getChildAt(0);
            // The image arrives asynchronously, so the test idles until a drawable is set.
            AdTestHost.idleUntil(() -> view.getDrawable() != null);
            assertEquals(Arrays.asList("/resource/" + host.getAppId() + "?resId=promo_banner"), server.getRequests());
            assertEquals(640, view.getDrawable().getIntrinsicWidth());
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running;
            // TemporaryFolder removes its files after the test.
            server.stop();
        }
    }
}
