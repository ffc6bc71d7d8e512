/*
 * Holds the ad settings as Gson reads them, with a few lookups on top. After parsing,
 * resolveAliases should run before any placement is looked up through getAdBlock. Otherwise an
 * aliased placement that has no block of its own returns null. The server list goes to whatever
 * chooses the servers. The app keys and flags are read by the ad controllers as they are.
 */
package com.alvovia.common.ads.storage.v2;

import com.alvovia.IMarkerGsonSerializable;
import com.alvovia.common.AdModels.AdNetwork;
import com.alvovia.common.AdModels.AdPlacement;
import com.alvovia.common.storage.ServerInfo;

import java.util.List;
import java.util.Map;

/**
 * The ad settings that the server hands out (config/&lt;appId&gt;, JSON read by Gson): version, the
 * servers to ask, one block of parts per placement (aliases let a placement share another's
 * block), the networks' keys and the ad controllers' flags.
 */
public class AdVarData implements IMarkerGsonSerializable {
    private int version;
    private List<ServerInfo> adVarServers;
    /**
     * Map keys are AdPlacement constants that Gson reads by name, so a block under an unknown name
     * does not map to any placement.
     */
    private Map<AdPlacement, AdBlock> blocks;
    /** placement -> the placement whose block it uses */
    private Map<AdPlacement, AdPlacement> aliases;
    private Map<AdNetwork, AdAppKey> appKeys;
    private boolean prvtIntstInGp;
    private boolean preloadIntst;
    private boolean loadAnthrAdIfFail;
    private int pausePreloadMin;
    private int pausePreloadMax;
    private String blankBannerType;
    private String blankBannerUrl;
    private boolean usePcBanners;

    public int getVersion() {
        return version;
    }

    public List<ServerInfo> getAdVarServers() {
        return adVarServers;
    }

    /**
     * Returns null both when the data has no blocks at all and when the placement has no block, so
     * callers cannot tell the two cases apart.
     */
    public AdBlock getAdBlock(AdPlacement placement) {
        return blocks == null ? null : blocks.get(placement);
    }

    public AdAppKey getAppKey(AdNetwork network) {
        return appKeys == null ? null : appKeys.get(network);
    }

    /** Gives each aliased placement that has no block of its own the block it names. */
    public void resolveAliases() {
        // Without an alias map or a block map there is nothing to copy, and the method leaves the
        // data unchanged.
        if (aliases == null || blocks == null) {
            return;
        }
        for (Map.Entry<AdPlacement, AdPlacement> alias : aliases.entrySet()) {
            // The alias gets the same AdBlock instance, not a copy, so both placements share one
            // block. For example, with {IN_GAME_TEXT_DIALOG: END_PACK_TEXT_DIALOG} and only
            // END_PACK_TEXT_DIALOG in blocks, IN_GAME_TEXT_DIALOG gets that block.
            AdBlock block = blocks.get(alias.getValue());
            // A placement that already has a block keeps it. The method makes a single pass, so an
            // alias that points at another alias resolves only if that target was filled earlier
            // in the map's iteration order.
            if (block != null && !blocks.containsKey(alias.getKey())) {
                // This puts a value into the blocks map that Gson created, so that map must be
                // mutable.
                blocks.put(alias.getKey(), block);
            }
        }
    }

    public boolean isPrvtIntstInGp() {
        return prvtIntstInGp;
    }

    public boolean isPreloadIntst() {
        return preloadIntst;
    }

    public boolean isLoadAnthrAdIfFail() {
        return loadAnthrAdIfFail;
    }

    public int getPausePreloadMin() {
        return pausePreloadMin;
    }

    public int getPausePreloadMax() {
        return pausePreloadMax;
    }

    public String getBlankBannerType() {
        return blankBannerType;
    }

    public String getBlankBannerUrl() {
        return blankBannerUrl;
    }

    public boolean usePcBanners() {
        return usePcBanners;
    }
}
