/*
 * Android host for the ad layer and the app, backed by the activity's Context. Connectivity
 * broadcasts arrive through onReceive, which reads the active network again and pushes the result
 * to every registered listener. Promo keys and install checks ask the package manager on each
 * call, and every GameAdHost default that goes through getGame needs the launcher to have set game
 * first.
 */
package com.cyvanix.ftdgdx.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alvovia.common.network.MainNetworkListener;
import com.alvovia.common.network.NetworkNotifier;
import com.cyvanix.ftdgdx.GameAdHost;
import com.cyvanix.ftdgdx.MainGame;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Android's side of the ad layer and the app: the network status is Android's active network and
 * each connectivity broadcast (the launcher registers this receiver) is passed to the listeners;
 * the app id is the package name; the promo keys are the installed packages, named by their
 * labels; the device's language; no remote app config (the in-game promo dialog is off).
 */
public class AndroidHost extends BroadcastReceiver implements GameAdHost, NetworkNotifier {
    private final Context context;
    /**
     * Copy-on-write list: onReceive iterates a snapshot, so listeners may add or remove themselves
     * during a callback.
     */
    private final CopyOnWriteArrayList<MainNetworkListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Set by AndroidLauncher right after MainGame is built; getGame returns null before that.
     */
    MainGame game;

    public AndroidHost(Context context) {
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's contents are ignored: the current status is read afresh, so listeners are
        // told on every broadcast, even when the status has not changed.
        NetworkStatus status = getNetworkStatus();
        for (MainNetworkListener listener : listeners) {
            listener.mainNetworkStatusChanged(status);
        }
    }

    public String getPromoTitle(String id) {
        PackageManager pm = context.getPackageManager();
        try {
            // Resolves the package's display label; for a package that is not installed, the id
            // itself is the title.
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
        // Flag 0 lists every installed package; a fresh set is built on each call.
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            installed.add(info.packageName);
        }
        return installed;
    }

    public NetworkStatus getNetworkStatus() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network (null) and a network that is not connected both give DISCONNECTED.
        return info != null && info.isConnected() ? NetworkStatus.CONNECTED : NetworkStatus.DISCONNECTED;
    }

    public boolean isOnline() {
        return isConnected(getNetworkStatus());
    }

    public boolean isSelfPromoEnabled() {
        return true;
    }

    public String getAppId() {
        return context.getPackageName();
    }

    public boolean isPackageInstalled(String packageId) {
        // Rebuilds the whole installed set on each check.
        return getPromoKeys().contains(packageId);
    }

    public void addListener(MainNetworkListener listener) {
        // addIfAbsent drops a listener that is already registered, so each one is notified once
        // per broadcast.
        listeners.addIfAbsent(listener);
    }

    public void removeListener(MainNetworkListener listener) {
        listeners.remove(listener);
    }

    public MainGame getGame() {
        return game;
    }
}
