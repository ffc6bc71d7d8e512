/*
 * Supplies the settings and services ad code reads: preload timing, download config, banner
 * options, the app id, per-network keys, the ad part chosen for a placement, and a map from
 * resource ids to local file paths. SelfPromoController relies on getAdPart, getCachedPath,
 * storeCachePath, createFileName, getDownloadConfig, the coin manager and locale info. As a
 * NetworkListener it also receives network changes.
 */
package com.alvovia.advar.ads;

import com.alvovia.coins.RewardService;
import com.alvovia.common.AdModels;
import com.alvovia.common.ads.storage.v2.AdAppKey;
import com.alvovia.common.ads.storage.v2.AdPart;
import com.alvovia.common.ads.storage.v2.AdVarData;
import com.alvovia.common.locale.LocaleInfo;
import com.alvovia.common.download.DownloadConfig;
import com.alvovia.common.network.NetworkListener;

import java.util.Set;

public interface AdProvider extends NetworkListener {

    boolean isPrvtIntstInGp();
    boolean isPreloadIntst();
    boolean isLoadAnthrAdIfFail();
    int getPausePreloadMin();
    int getPausePreloadMax();
    DownloadConfig getDownloadConfig();

    boolean isRewardBlocked();
    String getBlankBannerType();
    String getBlankBannerUrl();
    String getAppId();
    boolean usePcBanners();

    void reload();
    boolean isAdDisabled(AdModels.AdPlacement adPlacement);
    String getCachedPath(String resId);

    AdVarData getVarData();
    void defineAdvertiseId(boolean statNewInstall);

    AdAppKey getAppKey(AdModels.AdNetwork adNetwork);

    RewardService getCoinManager();
    LocaleInfo getLocaleInfo();
    AdPart getAdPart(AdModels.AdPlacement adPlacement, Set<AdModels.AdNetwork> restrictedAds, AdModels.AdFetchMode mode);

    String createFileName(long nextFileId);
    void storeCachePath(String resId, String cached);

}
