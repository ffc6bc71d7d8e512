/*
 * Returns a promo ad part; in SelfPromoController the flag decides whether its dialog is posted to
 * the UI thread.
 */
package com.alvovia.advar.ads;

import com.alvovia.common.ads.storage.v2.AdPart;

public interface PromoPartSource {
    AdPart getPromoPart(boolean onUiThread);
}
