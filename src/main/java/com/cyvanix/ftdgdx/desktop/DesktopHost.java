package com.cyvanix.ftdgdx.desktop;

import com.alvovia.advar.ads.AdHost;
import com.alvovia.common.AdModels;
import com.alvovia.common.ads.storage.v2.AdVarData;
import com.alvovia.common.locale.AdClickHandler;
import com.alvovia.common.network.MainNetworkListener;
import com.alvovia.common.network.NetworkNotifier;
import com.alvovia.common.storage.ServerInfo;
import com.alvovia.game.AppConfig;
import com.alvovia.game.Scene;
import com.cyvanix.ftdgdx.MainGame;
import com.google.gson.Gson;

import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The desktop's side of the ad layer and the app: always online (no status change is ever
 * reported), the machine's language, no remote app config (the in-game promo dialog is off unless
 * promoFrequency is set), no self-promo. Nothing is installed on the desktop: markInstalled stands
 * for an install of an offered app, which the game then rewards.
 */
public class DesktopHost implements AdHost, NetworkNotifier, Scene, AdClickHandler, AppConfig, AppConfig.Values {
    final Set<String> installed = new CopyOnWriteArraySet<>();
    MainGame game;
    public int promoFrequency;
    public int promoType;

    public void markInstalled(String id) {
        installed.add(id);
        game.checkRewards();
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
        return id;
    }

    public String getPromoTitleSource() {
        return "desktop";
    }

    public Set<String> getPromoKeys() {
        return installed;
    }

    public NetworkStatus getNetworkStatus() {
        return NetworkStatus.CONNECTED;
    }

    public boolean isConnected(NetworkStatus status) {
        return status == NetworkStatus.CONNECTED;
    }

    public boolean isOnline() {
        return true;
    }

    public boolean isCached(String resId) {
        return false;
    }

    public String createFileName(long nextFileId) {
        return "advar" + nextFileId;
    }

    public boolean isSelfPromoEnabled() {
        return false;
    }

    public String getAppId() {
        return "com.cyvanix.ftdgdx";
    }

    public boolean isRewardBlocked() {
        return false;
    }

    public boolean isPackageInstalled(String packageId) {
        return installed.contains(packageId);
    }

    /** The desktop stays online: nothing is ever reported. */
    public void addListener(MainNetworkListener listener) {
    }

    public void removeListener(MainNetworkListener listener) {
    }

    public String getLocale() {
        return Locale.getDefault().getLanguage();
    }

    public Values getConfig() {
        return this;
    }

    public int getIngamePromoDlgFrequency() {
        return promoFrequency;
    }

    public int getIngamePromoDlgType() {
        return promoType;
    }
}
