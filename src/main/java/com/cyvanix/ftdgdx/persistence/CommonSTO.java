/*
 * Holds player-side flags and counters: sound, rating-prompt count, a notice flag, the ads-off
 * flag, completed games and an ads-off group. initDefault sets first-run values, including a
 * random group from 1 to 4. The two-argument constructor hands its file name and key to the base
 * class.
 */
package com.cyvanix.ftdgdx.persistence;

import com.alvovia.IMarkerGsonSerializable;
import com.alvovia.persistent.DefaultSTO;

import java.util.Random;

public class CommonSTO extends DefaultSTO implements IMarkerGsonSerializable {
    public static final transient int ADS_OFF_GROUPS_COUNT = 4;

    private boolean soundOn;
    private int likeItRateItShownCount;
    private boolean isBadClicksNotified;
    private boolean isAdsOff;
    private int gamesCompleted;
    private int groupIdAdsOff;

    public CommonSTO(){

    }

    public CommonSTO(String fileName, String key){
        super(fileName, key);
    }

    @Override
    public boolean checkForUpgrade() {
        return false;
    }

    /**
     * Seeds Random with the current time and maps the absolute value to 1 to ADS_OFF_GROUPS_COUNT;
     * for example, 10 gives 1 + 10 % 4 = 3. If nextInt returns Integer.MIN_VALUE, Math.abs leaves
     * it negative, but MIN_VALUE % 4 is 0, so the result is still 1.
     */
    private int generateSRBIGroupId() {
        Random r = new Random(System.currentTimeMillis());

        int n = Math.abs(r.nextInt());

        return 1 + n%ADS_OFF_GROUPS_COUNT;
    }

    @Override
    public void initDefault() {
        this.soundOn = true;
        this.likeItRateItShownCount = 0;
        this.gamesCompleted = 0;
        this.groupIdAdsOff = generateSRBIGroupId();
        this.isAdsOff = false;
        this.isBadClicksNotified = false;
    }

    public void reset() {

    }

    public boolean isSoundOn() {
        return soundOn;
    }

    public void setSoundOn(boolean soundOn) {
        this.soundOn = soundOn;
    }

    public int getLikeItRateItShownCount() {
        return likeItRateItShownCount;
    }

    public void setLikeItRateItShownCount(int likeItRateItShownCount) {
        this.likeItRateItShownCount = likeItRateItShownCount;
    }

    public boolean isBadClicksNotified() {
        return isBadClicksNotified;
    }

    public void setBadClicksNotified(boolean badClicksNotified) {
        isBadClicksNotified = badClicksNotified;
    }

    public boolean isAdsOff() {
        return isAdsOff;
    }

    public void setAdsOff(boolean adsOff) {
        isAdsOff = adsOff;
    }

    public int getGamesCompleted() {
        return gamesCompleted;
    }

    /**
     * Wraps to a negative value after Integer.MAX_VALUE.
     */
    public void incGamesCompleted() {
        this.gamesCompleted ++;
    }

    public int getGroupIdAdsOff() {
        return groupIdAdsOff;
    }
}
