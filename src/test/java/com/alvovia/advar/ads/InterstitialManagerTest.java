/*
 * Runs InterstitialManager for GAME_WIN_SCREEN_INTERSTITIAL under Robolectric, building each
 * AdManager2 through AdTestHost from JSON assembled by data. Nothing is shown until the main
 * looper is idled. Each test therefore calls resume or onStart, advances the looper with idle, and
 * then checks whether the latest dialog is showing.
 */
package com.alvovia.advar.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.alvovia.common.AdModels.AdPlacement;
import com.alvovia.testutil.AdTestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InterstitialManagerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final AdTestHost host = new AdTestHost();

    private static String data(String flags, String parts) {
        // flags is pasted in front, so it must end with a comma; every config gets a preload pause
        // of 100 to 200 ms.
        return "{" + flags + "'pausePreloadMin':100,'pausePreloadMax':200,'blocks':{'GAME_WIN_SCREEN_INTERSTITIAL':{'probability':100,'parts':[" + parts + "]}}}";
    }

    private static final String ADMOB = "{'adType':'ADMOB','id':'int-1','weight':1}";

    private InterstitialManager interstitials(AdManager2 manager) {
        return new InterstitialManager(AdPlacement.GAME_WIN_SCREEN_INTERSTITIAL, activity, manager, null, false);
    }

    private static void idle(long millis) {
        // Runs the main looper's tasks due within the given time; idle(0) runs only those already
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static boolean showing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked, and it must still be showing, not just created.
        return dialog != null && dialog.isShowing();
    }

    @Test
    public void preloadOnStartIsShownOnResumeAfterTheDelay() {
        InterstitialManager im = interstitials(host.manager(data("'preloadIntst':true,", ADMOB)));
        im.onStart();
        idle(0);
        assertFalse(showing());

        im.resume();
        idle(0);
        assertFalse(showing());
        // 200 ms, the pausePreloadMax value, is enough for the delayed show, while idle(0) right
        // after resume was not.
        idle(200);
        assertTrue(showing());
    }

    /**
     * The ADMOB part has no id and a weight of 1000000, so it is almost always tried first and
     * fails, leaving REVMOB as the fallback.
     */
    private static final String FAILING_ADMOB_OR_REVMOB = "{'adType':'ADMOB','weight':1000000},{'adType':'REVMOB','weight':1}";

    @Test
    public void aFailureRetriesAnotherNetworkOnlyWhenAllowed() {
        InterstitialManager noRetry = interstitials(host.manager(data("'appKeys':{'REVMOB':{'key':'rm'}},", FAILING_ADMOB_OR_REVMOB)));
        noRetry.resume();
        idle(0);
        // Without loadAnthrAdIfFail, the failure ends the attempt and no dialog appears.
        assertFalse(showing());

        InterstitialManager im = interstitials(host.manager(data("'loadAnthrAdIfFail':true,'appKeys':{'REVMOB':{'key':'rm'}},", FAILING_ADMOB_OR_REVMOB)));
        im.resume();
        idle(0);
        assertTrue(showing());
    }

    @Test
    public void sdkKeysArrivingLaterInitialiseOnProviderUpdated() {
        String parts = "{'adType':'CHARTBOOST','subTypeId':'interstitial','weight':1}";
        AdManager2 manager = host.manager(data("", parts));
        InterstitialManager im = interstitials(manager);
        // Registering im as a listener is what lets the later saveAdVarData reach it.
        manager.addListener(im);
        im.resume();
        idle(0);
        // CHARTBOOST has no keys yet, so nothing can show.
        assertFalse(showing());

        String withKeys = data("'appKeys':{'CHARTBOOST':{'key':'cb','key2':'sig'}},", parts);
        // Saving data that now carries CHARTBOOST keys notifies listeners, and the next resume
        // shows the ad.
        manager.saveAdVarData(withKeys, AdTestHost.parse(withKeys));
        im.resume();
        idle(0);
        assertTrue(showing());
    }

    @Test
    public void selfGameInterstitialPartShowsTheSelfPromoDialog() {
        // The toDialog part hands over to the END_PACK_TEXT_DIALOG block named in where, whose
        // self-promo part gives the dialog its title.
        String json = "{'blocks':{'GAME_WIN_SCREEN_INTERSTITIAL':{'probability':100,'parts':[{'adType':'SELF_GAME','subTypeId':'toDialog','where':'END_PACK_TEXT_DIALOG','weight':1}]},"
                + "'END_PACK_TEXT_DIALOG':{'probability':100,'parts':[{'adType':'SELF_GAME','subTypeId':'dialog','packageId':'com.example.game','weight':1,'icon':{},'defaultTitleNoReward':'Try Game'}]}}}";
        interstitials(host.manager(json)).resume();
        idle(0);
        assertEquals("Try Game", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
