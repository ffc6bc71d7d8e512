/*
 * Holds a settings record as plain fields with getters: an ad-free flag and three costs, server
 * lists, update timing and four per-group counts. Objects come about in two ways. createInitial
 * fills every field except the four level-pack fields and marks the result initial. The public
 * no-argument constructor leaves everything at its default. Only the four update-related fields
 * can change after creation, through their setters. Lists and the map are kept and handed out by
 * reference, never copied, so callers share them with this object.
 */
package com.cyvanix.ftdgdx.levelpack.storage;

import com.alvovia.IMarkerGsonSerializable;
import com.alvovia.common.storage.IGameData;
import com.alvovia.common.storage.MoreLevelsInfo;
import com.alvovia.common.storage.ServerInfo;
import com.alvovia.template.TemplateConstants;

import java.util.List;
import java.util.Map;

public class GameData implements IMarkerGsonSerializable, IGameData {
    /**
     * No constructor or setter in this class assigns availableLevelPacksCount,
     * expectedLevelPacksCount, expectedUpdateDate or starTreshold. On an object built by
     * createInitial they stay 0 or null, and their getters return that as is.
     */
    private int availableLevelPacksCount;
    private int expectedLevelPacksCount;
    private Map<String, String> expectedUpdateDate;
    private List<Integer> starTreshold;
    private boolean useAdFree;
    private int adFreeCost;
    private int adFreePCost;
    private int adFreePPCost;
    private int contBttnDelay;
    private List<ServerInfo> downloadServers;
    private List<ServerInfo> statServers;
    /**
     * Only the private constructor sets this to true; the public constructor leaves it false.
     * Being transient, it is skipped by serializers that honor the modifier, so a copy read back
     * through the no-argument constructor reports false.
     */
    private transient boolean isInitial = false;
    private boolean showVGLogo;
    private String newVerId;
    private String downloadType;

    private int maxMoreLevels;
    private List<MoreLevelsInfo> moreLevels;
    private long updateSleepPeriod;

    private List<ServerInfo> updateServers;
    private int minUpdateHour;
    private int maxUpdateHour;

    private int group1AdsOffInstalls;
    private int group2AdsOffInstalls;
    private int group3AdsOffInstalls;
    private int group4AdsOffInstalls;

    /**
     * Leaves every field at its Java default of 0, false or null, including isInitial.
     */
    public GameData() {
    }

    /**
     * Reached only through createInitial. It assigns each argument except downloadType to the
     * field of the same name, storing list arguments as given, so later changes the caller makes
     * to them show here.
     */
    private GameData(boolean useAdFree, int adFreeCost, int adFreePCost, int adFreePPCost, int contBttnDelay,
                    List<ServerInfo> downloadServers, List<ServerInfo> statServers,
                    boolean showVGLogo, String newVerId, TemplateConstants.DownloadType downloadType,
                    int maxMoreLevels, List<MoreLevelsInfo> moreLevels, long updateSleepPeriod, List<ServerInfo> updateServers,
                    int minUpdateHour, int maxUpdateHour,
                    int group1AdsOffInstalls, int group2AdsOffInstalls, int group3AdsOffInstalls, int group4AdsOffInstalls) {

        this.isInitial = true;

        this.useAdFree = useAdFree;

        this.adFreeCost = adFreeCost;
        this.adFreePCost = adFreePCost;
        this.adFreePPCost = adFreePPCost;

        this.contBttnDelay = contBttnDelay;
        this.downloadServers = downloadServers;
        this.statServers = statServers;
        this.showVGLogo = showVGLogo;
        this.newVerId = newVerId;
        // downloadType must not be null. Only its getType() string is kept, so getDownloadType()
        // returns a plain String rather than a DownloadType.
        this.downloadType = downloadType.getType();
        this.maxMoreLevels = maxMoreLevels;
        this.moreLevels = moreLevels;
        this.updateSleepPeriod = updateSleepPeriod;
        this.updateServers = updateServers;
        this.minUpdateHour = minUpdateHour;
        this.maxUpdateHour = maxUpdateHour;
        this.group1AdsOffInstalls = group1AdsOffInstalls;
        this.group2AdsOffInstalls = group2AdsOffInstalls;
        this.group3AdsOffInstalls = group3AdsOffInstalls;
        this.group4AdsOffInstalls = group4AdsOffInstalls;
    }

    /**
     * Passes every argument unchanged to the private constructor, which also marks the result
     * initial. A null downloadType throws NullPointerException there, before any object is
     * returned.
     */
    public static GameData createInitial(boolean useAdFree, int adFreeCost, int adFreePCost, int adFreePPCost, int contBttnDelay,
                                         List<ServerInfo> downloadServers, List<ServerInfo> statServers,
                                         boolean showVGLogo, String newVerId, TemplateConstants.DownloadType downloadType,
                                         int maxMoreLevels, List<MoreLevelsInfo> moreLevels, long updateSleepPeriod,
                                         List<ServerInfo> updateServers, int minUpdateHour, int maxUpdateHour,
                                         int group1AdsOffInstalls, int group2AdsOffInstalls, int group3AdsOffInstalls, int group4AdsOffInstalls) {

        return new GameData(useAdFree, adFreeCost, adFreePCost, adFreePPCost, contBttnDelay,
                downloadServers, statServers,
                showVGLogo, newVerId, downloadType,
                maxMoreLevels, moreLevels, updateSleepPeriod,
                updateServers, minUpdateHour, maxUpdateHour,
                group1AdsOffInstalls, group2AdsOffInstalls, group3AdsOffInstalls, group4AdsOffInstalls);
    }

    public int getExpectedLevelPacksCount() {
        return expectedLevelPacksCount;
    }

    public Map<String, String> getExpectedUpdateDate() {
        return expectedUpdateDate;
    }

    public boolean isUseAdFree() {
        return useAdFree;
    }

    public int getAdFreeCost() {
        return adFreeCost;
    }

    public int getAdFreePCost() {
        return adFreePCost;
    }

    public int getAdFreePPCost() {
        return adFreePPCost;
    }

    public int getContBttnDelay() {
        return contBttnDelay;
    }

    public int getAvailableLevelPacksCount() {
        return availableLevelPacksCount;
    }

    /**
     * downloadServers, statServers and updateServers are the caller's own lists, or null if
     * createInitial received null.
     */
    public List<ServerInfo> getDownloadServers() {
        return downloadServers;
    }

    public List<ServerInfo> getStatServers() {
        return statServers;
    }

    public boolean isShowVGLogo() {
        return showVGLogo;
    }

    public String getNewVerId() {
        return newVerId;
    }

    @Override
    public boolean isInitial() {
        return isInitial;
    }

    public List<Integer> getStarTreshold() {
        return starTreshold;
    }

    public String getDownloadType() {
        return downloadType;
    }

    public int getMaxMoreLevels() {
        return maxMoreLevels;
    }

    public List<MoreLevelsInfo> getMoreLevels() {
        return moreLevels;
    }

    @Override
    public long getUpdateSleepPeriod() {
        return updateSleepPeriod;
    }

    public List<ServerInfo> getUpdateServers() {
        return updateServers;
    }

    @Override
    public int getMinUpdateHour() {
        return minUpdateHour;
    }

    @Override
    public int getMaxUpdateHour() {
        return maxUpdateHour;
    }

    /**
     * The four update setters accept any value without a range check, so nothing here keeps
     * minUpdateHour at or below maxUpdateHour.
     */
    public void setUpdateSleepPeriod(long updateSleepPeriod) {
        this.updateSleepPeriod = updateSleepPeriod;
    }

    public void setUpdateServers(List<ServerInfo> updateServers) {
        this.updateServers = updateServers;
    }

    public void setMinUpdateHour(int minUpdateHour) {
        this.minUpdateHour = minUpdateHour;
    }

    public void setMaxUpdateHour(int maxUpdateHour) {
        this.maxUpdateHour = maxUpdateHour;
    }

    public int getGroup1AdsOffInstalls() {
        return group1AdsOffInstalls;
    }

    public int getGroup2AdsOffInstalls() {
        return group2AdsOffInstalls;
    }

    public int getGroup3AdsOffInstalls() {
        return group3AdsOffInstalls;
    }

    public int getGroup4AdsOffInstalls() {
        return group4AdsOffInstalls;
    }

    /**
     * Prints every field, including the transient isInitial; a null list, map or string prints as
     * null.
     */
    @Override
    public String toString() {
        return "GameData{" +
                "availableLevelPacksCount=" + availableLevelPacksCount +
                ", expectedLevelPacksCount=" + expectedLevelPacksCount +
                ", expectedUpdateDate=" + expectedUpdateDate +
                ", starTreshold=" + starTreshold +
                ", useAdFree=" + useAdFree +
                ", adFreeCost=" + adFreeCost +
                ", adFreePCost=" + adFreePCost +
                ", adFreePPCost=" + adFreePPCost +
                ", contBttnDelay=" + contBttnDelay +
                ", downloadServers=" + downloadServers +
                ", statServers=" + statServers +
                ", isInitial=" + isInitial +
                ", showVGLogo=" + showVGLogo +
                ", newVerId=" + newVerId +
                ", downloadType=" + downloadType +
                ", maxMoreLevels=" + maxMoreLevels +
                ", moreLevels=" + moreLevels +
                ", updateSleepPeriod=" + updateSleepPeriod +
                ", updateServers=" + updateServers +
                ", minUpdateHour=" + minUpdateHour +
                ", maxUpdateHour=" + maxUpdateHour +
                ", group1AdsOffInstalls=" + group1AdsOffInstalls +
                ", group2AdsOffInstalls=" + group2AdsOffInstalls +
                ", group3AdsOffInstalls=" + group3AdsOffInstalls +
                ", group4AdsOffInstalls=" + group4AdsOffInstalls +
                '}';
    }
}
