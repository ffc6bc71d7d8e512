package com.cyvanix.ftdgdx.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.LinearLayout;

import com.alvovia.advar.R;
import com.alvovia.common.download.FileDownloader;
import com.alvovia.testutil.AdTestHost;
import com.google.android.gms.ads.AdView;
import standin.StandInServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {
    /**
     * Kept so that tests can drive pause, stop and destroy on the same activity launch created.
     */
    private ActivityController<AndroidLauncher> controller;
    private AndroidLauncher launcher;

    /**
     * Builds one JSON entry in single quotes; block("X", ADMOB) gives
     * 'X':{'probability':100,'parts':[{...}]}, and several entries are joined with commas by the
     * caller.
     */
    private static String block(String placement, String part) {
        return "'" + placement + "':{'probability':100,'parts':[" + part + "]}";
    }

    /** Starts the launcher over a saved AdVarData (no version check is due). */
    private void launch(String blocks, String flags) {
        // flags are pasted in before blocks, so every non-empty flags string must end with a
        // comma, as the callers' strings do.
        String json = "{" + flags + "'blocks':{" + blocks + "}}";
        // commit writes synchronously, so the data is stored before the activity below is created
        // and reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("advar_prefs", Context.MODE_PRIVATE).edit()
                .putString("k_s_av_d", json).putLong("k_am_l_v_c_ontime", System.currentTimeMillis()).commit();
        // setup takes the activity through create, start and resume, so the banner and managers
        // exist before the test acts.
        controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        launcher = controller.get();
    }

    /** Back to the launcher's default, so that a finished test's late new/ stat stays on loopback. */
    @After
    public void resetServer() {
        System.setProperty(FileDownloader.SERVER_PROPERTY, "http://127.0.0.1:8080");
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by millis, running everything posted to it that falls
        // due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static boolean showing() {
        // The latest dialog may be one that has already been closed, hence the isShowing check as
        // well.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    private static final String ADMOB = "{'adType':'ADMOB','id':'unit-1','weight':1}";

    @Test
    public void startLoadsTheBannerIntoTheContainerAndStopRemovesIt() {
        launch(block("MAIN_MENU_NOTICE", ADMOB), "");
        LinearLayout container = launcher.findViewById(R.id.banner);
        // Once the activity is resumed, the container's first child is the loaded AdView.
        assertTrue(container.getChildAt(0) instanceof AdView);

        controller.pause().stop();
        // Pausing and stopping must empty the container, not just hide the view.
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void onShowShowsThePreloadedInterstitialOnHideBlocksItAndNeedsAdsReportsTheShownRevMob() {
        launch(block("GAME_WIN_SCREEN_INTERSTITIAL", "{'adType':'REVMOB','weight':1}"),
                "'preloadIntst':true,'prvtIntstInGp':true,'pausePreloadMin':100,'pausePreloadMax':200,'appKeys':{'REVMOB':{'key':'rm'}},");
        launcher.game.onShow();
        // onHide right after onShow must block the pending interstitial: even after 200 ms, past
        // the longest preload pause, nothing shows.
        launcher.game.onHide();
        idle(200);
        assertFalse(showing());

        launcher.game.onShow();
        // idle(0) runs only what is already due, so this time the interstitial shows without any
        // wait.
        idle(0);
        assertTrue(showing());
        assertTrue(launcher.game.needsAds());
        // needsAds reports a shown ad once; the second call returns false, so the report is used
        // up by the first reader.
        assertFalse(launcher.game.needsAds());
        assertFalse(launcher.game.isShowingAds());
    }

    @Rule
    public TemporaryFolder serverFiles = new TemporaryFolder();

    private static long requests(StandInServer server, String prefix) {
        return server.getRequests().stream().filter(request -> request.startsWith(prefix)).count();
    }

    @Test
    public void onFocusWithASelfGameEndPackPartShowsThePromoAndYesOffersTheRewardAndOpensTheMarket() throws Exception {
        // The server serves from a temporary folder on port 0, and the real port is read back with
        // getPort to point FileDownloader at it.
        StandInServer server = new StandInServer(serverFiles.getRoot(), 0);
        server.start();
        System.setProperty(FileDownloader.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort());
        try {
            launch(block("END_PACK_TEXT_DIALOG", "{'adType':'SELF_GAME','subTypeId':'dialog','packageId':'com.example.game','reward':10,'weight':1,"
                    + "'icon':{},'defaultTitle':'Get %d coins','defaultBody':'Install it'}"), "");
            launcher.game.onFocus();
            idle(0);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Get 10 coins", shadowOf(dialog).getTitle().toString());

            // The positive button records the reward as waiting under the package id and starts a
            // market intent, without finishing the launcher.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle(0);
            assertEquals(10, launcher.rewards.getRewardData().getWaiting().get("com.example.game").getReward());
            assertEquals("market://details?id=com.example.game", shadowOf(launcher).getNextStartedActivity().getDataString());
            assertFalse(launcher.isFinishing());
            // Waits until two requests have arrived, then checks one wait and one new statistic;
            // only the path prefix is compared, not the adid value.
            AdTestHost.idleUntil(() -> server.getRequests().size() >= 2);
            assertEquals(1, requests(server, "/StatisticServer/rest/wait/android/end_pack_text_dialog/com.example.game?adid="));
            assertEquals(1, requests(server, "/StatisticServer/rest/new/com.cyvanix.ftdgdx?adid="));
        } finally {
            // Stopped in finally so that a failed assertion does not leave the server running.
            server.stop();
        }
    }

    @Test
    public void backPressIsTakenByAShowingAdFirst() {
        launch(block("GAME_WIN_SCREEN_INTERSTITIAL", "{'adType':'CHARTBOOST','subTypeId':'interstitial','weight':1}"),
                "'appKeys':{'CHARTBOOST':{'key':'cb','key2':'sig'}},");
        launcher.game.onShow();
        idle(0);
        assertTrue(showing());

        // The first back press goes to the showing ad and closes it, and the launcher keeps
        // running; only the second finishes it.
        launcher.onBackPressed();
        assertFalse(showing());
        assertFalse(launcher.isFinishing());
        launcher.onBackPressed();
        assertTrue(launcher.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void destroyReleasesTheManagers() {
        // Two blocks joined by a comma: a banner and a preloaded interstitial.
        launch(block("MAIN_MENU_NOTICE", ADMOB) + "," + block("GAME_WIN_SCREEN_INTERSTITIAL", ADMOB), "'preloadIntst':true,'pausePreloadMin':100,'pausePreloadMax':200,");
        LinearLayout container = launcher.findViewById(R.id.banner);
        launcher.game.onShow();
        launcher.finish();
        controller.pause().stop().destroy();
        // Idling 200 ms, past the longest preload pause, after destroy shows that nothing still
        // shows, fills the banner or leaves a receiver registered.
        idle(200);
        assertEquals(0, container.getChildCount());
        assertFalse(showing());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
    }
}
