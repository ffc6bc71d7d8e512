/*
 * Extends AdManager with a fixed preferences name, a static set of allowed ad networks, and
 * encoding settings the base class reads back through useZipBase64 and getCharset.
 * defineAdvertiseId fetches the advertising ID on a background thread and can then record a new
 * install. canShowAdType decides only by whether the network is in the shared set.
 */
package com.alvovia.advar.ads;

import android.content.Context;

import com.alvovia.coins.RewardService;
import com.alvovia.common.AdModels.AdNetwork;
import com.alvovia.common.AdModels.AdPlacement;
import com.alvovia.common.locale.LocaleInfo;
import com.alvovia.common.download.AdRequestHandler;
import com.alvovia.log.Logger;
import com.alvovia.game.AdConfig;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.HashSet;
import java.util.Set;

public class AdManager2 extends AdManager {

    private Context context;
    boolean zipBase64;
    String charset;

    /**
     * Static and mutable, so it is shared by every instance; canShowAdType ignores the placement
     * and checks only membership here.
     */
    static public Set<AdNetwork> networks = new HashSet<>();
    static {
        networks.add(AdNetwork.SITE);
        networks.add(AdNetwork.SELF_GAME);
        networks.add(AdNetwork.ADMOB);
        networks.add(AdNetwork.VUNGLE);
        networks.add(AdNetwork.CHARTBOOST);
        networks.add(AdNetwork.REVMOB);
        networks.add(AdNetwork.ADBUDDIZ);
    }


    /**
     * Passes "advar_prefs" to the superclass as the preferences name; zipBase64 and charset are
     * stored only to be returned by the overrides below.
     */
    public AdManager2(Context context, AdHost host, LocaleInfo localeInfo, AdConfig adConfig, RewardService rewardService, AdRequestHandler reporter, boolean isUserEnabled, boolean zipBase64, String charset) {
        super("advar_prefs", host, localeInfo, adConfig, rewardService, reporter, isUserEnabled);
        this.context = context;
        this.zipBase64 = zipBase64;
        this.charset = charset;
    }

    @Override
    public boolean useZipBase64() {
        return this.zipBase64;
    }

    @Override
    public String getCharset() {
        return charset;
    }

    @Override
    public void defineAdvertiseId(final boolean statNewInstall) {
        // getAdvertisingIdInfo blocks and cannot be called on the main thread, so the lookup runs
        // on a new thread.
        new Thread (new Runnable(){
            public void run(){
                try {
                    failCount++;

                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    // The ID is set only when info is returned; on an exception the previous ID is
                    // kept and the error is logged.
                    if (adInfo != null) {
                        AdManager2.this.setAdId(adInfo.getId());
                    }
                } catch (Exception e){
                    Logger.getInstance().log("AdManager: in defineAdvertiseId e:" + e, e);
                }

                // Runs after the lookup whether or not it succeeded, so an install is recorded
                // only after an ID attempt has been made.
                if (statNewInstall){
                    AdManager2.this.tryStatNewInstall();
                }
            }
        }).start();
    }

    @Override
    public boolean canShowAdType(AdPlacement where, AdNetwork adNetwork) {

        if (adNetwork == null) return false;

        return networks.contains(adNetwork);
    }
}
