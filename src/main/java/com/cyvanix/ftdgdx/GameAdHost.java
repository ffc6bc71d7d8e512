/*
 * Default answers shared by the desktop and Android hosts of the ad layer, the locale and the app
 * config. Most of them read through getGame(), so the implementing host must have its game set
 * before the ad layer asks for placements, server info or event logging. getConfig returns the
 * host itself, so the promo dialog values below are what the app config reports.
 */
package com.cyvanix.ftdgdx;

import com.alvovia.advar.ads.AdHost;
import com.alvovia.common.AdModels;
import com.alvovia.common.ads.storage.v2.AdVarData;
import com.alvovia.common.locale.LocaleInfo;
import com.alvovia.common.storage.ServerInfo;
import com.alvovia.game.AppConfig;
import com.google.gson.Gson;

import java.util.Locale;

/**
 * What the desktop and Android hosts of the ad layer answer alike, through the game they serve.
 * Neither has a remote app config: the in-game promo dialog is off.
 */
public interface GameAdHost extends AdHost, LocaleInfo, AppConfig, AppConfig.Values {
    MainGame getGame();

    /**
     * True for every placement except those the game reports as ad-disabled.
     */
    default boolean accepts(AdModels.AdPlacement placement) {
        return !getGame().isAdDisabled(placement);
    }

    /**
     * The stat server comes from the game's own host, not from this ad host.
     */
    default ServerInfo getServerInfo() {
        return getGame().getHost().getStatServerInfo();
    }

    default void logEvent(String group, String event, String details) {
        getGame().getAnalytics().sendEvent(group, event, details);
    }

    /**
     * Logs each pair in array order; details must have at least as many entries as event, and any
     * extra details are ignored.
     */
    default void logEvents(String group, String[] event, String[] details) {
        for (int i = 0; i < event.length; i++) {
            logEvent(group, event[i], details[i]);
        }
    }

    /** The built-in ad settings: no blocks, the game servers for the config. */
    default AdVarData getAdVarData() {
        // Wraps the serialized default servers in a one-field JSON object, for example
        // {"adVarServers":[...]}, and parses it back, so every other AdVarData field keeps
        // whatever Gson leaves it; a new object is built on each call.
        Gson gson = new Gson();
        return gson.fromJson("{\"adVarServers\":" + gson.toJson(getGame().getHost().getDefaultGameServers()) + "}", AdVarData.class);
    }

    default boolean isConnected(NetworkStatus status) {
        // Only CONNECTED counts as online; any other status reads as offline.
        return status == NetworkStatus.CONNECTED;
    }

    default boolean isCached(String resId) {
        // No resource is ever reported as cached.
        return false;
    }

    default String createFileName(long nextFileId) {
        // The id is appended as decimal, so id 7 gives "advar7".
        return "advar" + nextFileId;
    }

    default boolean isRewardBlocked() {
        return false;
    }

    default String getLocale() {
        // Returns only the language code of the JVM default locale, read anew on each call, with
        // no country part.
        return Locale.getDefault().getLanguage();
    }

    default Values getConfig() {
        return this;
    }

    default int getIngamePromoDlgFrequency() {
        return 0;
    }

    default int getIngamePromoDlgType() {
        return 0;
    }
}
