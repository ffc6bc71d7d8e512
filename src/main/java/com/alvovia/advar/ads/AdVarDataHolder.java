/*
 * Exposes the AdVarData an implementer holds through one getter.
 */
package com.alvovia.advar.ads;

import com.alvovia.common.ads.storage.v2.AdVarData;

public interface AdVarDataHolder {

    AdVarData getAdVarData();

}
