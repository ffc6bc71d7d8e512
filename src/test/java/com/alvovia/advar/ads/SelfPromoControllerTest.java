/*
 * Drives SelfPromoController under Robolectric against an AdManager2 that AdTestHost builds from a
 * one-block ad config, then reads the dialog it shows through Robolectric's shadows. Each test
 * formats DIALOG with an icon name and asks the controller for a promo part so that it shows its
 * dialog. The test then presses a button or cancels, and idles the main looper so that queued work
 * runs. Outcomes are read from the rewarded and declined counters passed in as callbacks, and from
 * the waiting entry the reward service records for the promoted package.
 */
package com.alvovia.advar.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ImageView;

import com.alvovia.advar.R;
import com.alvovia.coins.RewardData;
import com.alvovia.coins.RewardService;
import com.alvovia.common.AdModels.AdPlacement;
import com.alvovia.testutil.AdTestHost;
import standin.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SelfPromoControllerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final AdTestHost host = new AdTestHost();
    /**
     * Counters bumped by the two callbacks handed to the controller; the tests show the first
     * rising on acceptance and the second on a refusal or a cancel.
     */
    private int rewarded;
    private int declined;

    /**
     * Single-quoted JSON with one part for END_PACK_TEXT_DIALOG at probability 100. %s receives
     * the icon name, and %%d survives String.format as %d so the controller can fill in the
     * reward, giving 'Get 10 coins' for reward 10.
     */
    private static final String DIALOG = "{'blocks':{'END_PACK_TEXT_DIALOG':{'probability':100,'parts':[{'adType':'SELF_GAME','subTypeId':'dialog',"
            + "'packageId':'com.example.game','reward':10,'weight':1,'defaultLoc':'en','icon':{'en':'%s'},"
            + "'nameLoc':{'en':'Game'},'titleLoc':{'en':'Get %%d coins'},'defaultBody':'Install it for %%d coins',"
            + "'defaultTitleNoReward':'Try Game','defaultBodyNoReward':'A new game'}]}}}";

    private SelfPromoController controller(String icon) {
        return new SelfPromoController(AdPlacement.END_PACK_TEXT_DIALOG, activity, host.manager(String.format(DIALOG, icon)),
                () -> rewarded++, () -> declined++, RewardService.RewardType.COINS);
    }

    private AlertDialog show(SelfPromoController controller, boolean tryToInstall) {
        controller.getPromoPart(tryToInstall);
        // The controller shows its dialog itself, so the dialog Robolectric recorded last is taken
        // as the one it made.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs anything the click posted, so the assertions that follow see
        // its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RewardData.RewardAppData waiting() {
        return host.rewards.getRewardData().getWaiting().get("com.example.game");
    }

    @Test
    public void rewardDialogWithABundledIconOffersTheRewardUnderTheGameName() {
        AlertDialog dialog = show(controller("baner_alvovia_640_100.png"), true);
        assertEquals("Get 10 coins", shadowOf(dialog).getTitle().toString());
        assertEquals("Install it for 10 coins", shadowOf(dialog).getMessage().toString());
        ImageView icon = dialog.findViewById(android.R.id.icon);
        // getCreatedFromResId shows that the icon was loaded from the bundled resource, meaning
        // the name with .png resolved to that drawable.
        assertEquals(R.drawable.baner_alvovia_640_100, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // Accepting records the game as waiting for install under its localized name, with the
        // placement name in lower case as where, and calls the rewarded callback once.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Game", waiting().getTitle());
        assertEquals("end_pack_text_dialog", waiting().getWhere());
        assertEquals(1, rewarded);
    }

    @Test
    public void blockedRewardGivesTheNoRewardDialogAndNoOrCancelDecline() {
        // With the reward blocked, the no-reward title and body are shown. A decline is counted
        // both for the negative button and for cancelling the dialog, which is why the count
        // reaches two.
        host.rewardBlocked = true;
        SelfPromoController controller = controller("baner_alvovia_640_100");
        AlertDialog dialog = show(controller, false);
        assertEquals("Try Game", shadowOf(dialog).getTitle().toString());
        assertEquals("A new game", shadowOf(dialog).getMessage().toString());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        show(controller, false).cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, declined);

        // Accepting while the reward is blocked still records the package as waiting, but with
        // reward 0 and type NOTHING.
        click(show(controller, false), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, waiting().getReward());
        assertEquals(RewardService.RewardType.NOTHING, waiting().getRewardTypeE(null));
        assertEquals(1, rewarded);
    }

    @Rule
    public TemporaryFolder serverFiles = new TemporaryFolder();

    @Test
    public void iconThatIsNotBundledIsDownloadedAndTheDialogShownAgainWithIt() throws Exception {
        // promo_icon.png is not a bundled drawable, so it is served from a local server, and the
        // config gets that server's adVarServers entry in front of 'blocks'.
        StandInServer server = host.serveImage(serverFiles.getRoot(), "promo_icon.png");
        try {
            SelfPromoController controller = new SelfPromoController(AdPlacement.END_PACK_TEXT_DIALOG, activity,
                    host.manager(String.format(DIALOG, "promo_icon.png").replace("{'blocks'", "{" + AdTestHost.servers(server) + "'blocks'")),
                    null, null, RewardService.RewardType.COINS);
            AlertDialog first = show(controller, false);
            // The icon arrives off the main thread and leads to a new dialog, so the looper is
            // pumped until the latest dialog changes or about five seconds pass.
            AdTestHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
            // Exactly one request, to /resource/<appId>?resId=<name>, shows that the icon was
            // fetched once.
            assertEquals(Arrays.asList("/resource/" + host.getAppId() + "?resId=promo_icon.png"), server.getRequests());
            AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
            assertNotSame(first, second);
            assertTrue(second.isShowing());
            assertEquals("Get 10 coins", shadowOf(second).getTitle().toString());
        } finally {
            server.stop();
        }
    }
}
