/*
 * Desktop host for the ad layer and the app, with a fixed app id and a permanent online status.
 * Installed apps are simulated by the installed set: markInstalled adds an id and at once asks the
 * game to check rewards, and the promo keys and install checks read that same set. The game field
 * must be set before markInstalled or any getGame default is used.
 */
package com.cyvanix.ftdgdx.desktop;

import com.alvovia.common.network.MainNetworkListener;
import com.alvovia.common.network.NetworkNotifier;
import com.alvovia.game.Scene;
import com.cyvanix.ftdgdx.GameAdHost;
import com.cyvanix.ftdgdx.MainGame;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The desktop's side of the ad layer and the app: always online (no status change is ever
 * reported), the machine's language, no remote app config (the in-game promo dialog is off), no
 * self-promo. Nothing is installed on the desktop: markInstalled stands for an install of an
 * offered app, which the game then rewards.
 */
public class DesktopHost implements GameAdHost, NetworkNotifier, Scene {
    /**
     * Thread-safe for concurrent reads and adds; getPromoKeys hands out this live set, so later
     * installs show up in it.
     */
    final Set<String> installed = new CopyOnWriteArraySet<>();
    /**
     * Set from within the package; null until then.
     */
    MainGame game;

    public void markInstalled(String id) {
        installed.add(id);
        // Runs on the caller's thread and needs game set; a repeated id leaves the set unchanged
        // but still triggers a reward check.
        game.checkRewards();
    }

    public String getPromoTitle(String id) {
        return id;
    }

    public String getPromoTitleSource() {
        return "desktop";
    }

    public Set<String> getPromoKeys() {
        // The live set, not a copy: callers see later installs, and any change they make lands in
        // it too.
        return installed;
    }

    public NetworkStatus getNetworkStatus() {
        return NetworkStatus.CONNECTED;
    }

    public boolean isOnline() {
        return true;
    }

    public boolean isSelfPromoEnabled() {
        return false;
    }

    public String getAppId() {
        // A fixed id, since there is no package name on the desktop.
        return "com.cyvanix.ftdgdx";
    }

    public boolean isPackageInstalled(String packageId) {
        return installed.contains(packageId);
    }

    /** The desktop stays online: nothing is ever reported. */
    public void addListener(MainNetworkListener listener) {
    }

    public void removeListener(MainNetworkListener listener) {
    }

    public MainGame getGame() {
        return game;
    }
}
