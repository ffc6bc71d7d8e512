/*
 * Decides for one ad placement whether it is accepted, answering with a boolean.
 */
package com.alvovia.advar.ads;

import com.alvovia.common.AdModels;

public interface AdFilter {

    boolean accepts(AdModels.AdPlacement placement);

}
