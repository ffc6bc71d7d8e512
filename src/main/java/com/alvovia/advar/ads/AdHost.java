/*
 * Combines filtering, server access, ad data, promo source and network monitoring with queries for
 * cached resources, file names, app id and reward switches.
 */
package com.alvovia.advar.ads;

import com.alvovia.game.PromoSource;
import com.alvovia.common.network.NetworkMonitor;

public interface AdHost extends AdFilter, ServerAware, AdVarDataHolder, PromoSource, NetworkMonitor {

    boolean isCached(String resId);
    String createFileName(long nextFileId);

    boolean isSelfPromoEnabled();

    String getAppId();
    boolean isRewardBlocked();
    boolean isPackageInstalled(String packageId);


}
