package com.cyvanix.ftdgdx.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alvovia.advar.ads.AdHost;
import com.alvovia.common.AdModels;
import com.alvovia.common.ads.storage.v2.AdVarData;
import com.alvovia.common.locale.AdClickHandler;
import com.alvovia.common.network.MainNetworkListener;
import com.alvovia.common.network.NetworkNotifier;
import com.alvovia.common.storage.ServerInfo;
import com.alvovia.game.AppConfig;
import com.cyvanix.ftdgdx.MainGame;
import com.google.gson.Gson;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Android's side of the ad layer and the app: the network status is Android's active network and
 * each connectivity broadcast (the launcher registers this receiver) is passed to the listeners;
 * the app id is the package name; the promo keys are the installed packages, named by their
 * labels; the device's language; no remote app config (the in-game promo dialog is off).
 */
public class AndroidHost extends BroadcastReceiver implements AdHost, NetworkNotifier, AdClickHandler, AppConfig, AppConfig.Values {
    private final Context context;
    private final CopyOnWriteArrayList<MainNetworkListener> listeners = new CopyOnWriteArrayList<>();
    MainGame game;

    public AndroidHost(Context context) {
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkStatus status = getNetworkStatus();
        for (MainNetworkListener listener : listeners) {
            listener.mainNetworkStatusChanged(status);
        }
    }

    public boolean accepts(AdModels.AdPlacement placement) {
        return !game.isAdDisabled(placement);
    }

    public ServerInfo getServerInfo() {
        return game.getHost().getStatServerInfo();
    }

    public void logEvent(String group, String event, String details) {
        game.getAnalytics().sendEvent(group, event, details);
    }

    public void logEvents(String group, String[] event, String[] details) {
        for (int i = 0; i < event.length; i++) {
            logEvent(group, event[i], details[i]);
        }
    }

    /** The built-in ad settings: no blocks, the game servers for the config. */
    public AdVarData getAdVarData() {
        Gson gson = new Gson();
        return gson.fromJson("{\"adVarServers\":" + gson.toJson(game.getHost().getDefaultGameServers()) + "}", AdVarData.class);
    }

    public String getPromoTitle(String id) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(id, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return id;
        }
    }

    public String getPromoTitleSource() {
        return "android";
    }

    public Set<String> getPromoKeys() {
        Set<String> installed = new HashSet<>();
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            installed.add(info.packageName);
        }
        return installed;
    }

    public NetworkStatus getNetworkStatus() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected() ? NetworkStatus.CONNECTED : NetworkStatus.DISCONNECTED;
    }

    public boolean isConnected(NetworkStatus status) {
        return status == NetworkStatus.CONNECTED;
    }

    public boolean isOnline() {
        return isConnected(getNetworkStatus());
    }

    public boolean isCached(String resId) {
        return false;
    }

    public String createFileName(long nextFileId) {
        return "advar" + nextFileId;
    }

    public boolean isSelfPromoEnabled() {
        return true;
    }

    public String getAppId() {
        return context.getPackageName();
    }

    public boolean isRewardBlocked() {
        return false;
    }

    public boolean isPackageInstalled(String packageId) {
        return getPromoKeys().contains(packageId);
    }

    public void addListener(MainNetworkListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(MainNetworkListener listener) {
        listeners.remove(listener);
    }

    public String getLocale() {
        return Locale.getDefault().getLanguage();
    }

    public Values getConfig() {
        return this;
    }

    public int getIngamePromoDlgFrequency() {
        return 0;
    }

    public int getIngamePromoDlgType() {
        return 0;
    }
}
