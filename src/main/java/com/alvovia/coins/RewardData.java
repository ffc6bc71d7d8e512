/*
 * Keeps two maps keyed by promo id, waiting and rewarded, which Gson serializes together as one
 * object. An entry moves from waiting to rewarded through moveToRewarded. The getters return the
 * live maps, which callers mutate directly to revert moves. RewardAppData stores the reward type
 * as its int value, and getRewardTypeE turns it back into the enum with a fallback.
 */
package com.alvovia.coins;

import com.alvovia.IMarkerGsonSerializable;

import java.util.HashMap;
import java.util.Map;

public class RewardData implements IMarkerGsonSerializable {
    private Map<String/*id*/, RewardAppData> rewarded = new HashMap<String/*id*/, RewardAppData>();
    private Map<String/*id*/, RewardAppData> waiting = new HashMap<String/*id*/, RewardAppData>();

    // called when user has offered reward for particular app
    public void waitForReward(String id, int coins, String title, String where, RewardService.RewardType type) {
        // Puts a new entry for the id, replacing any existing waiting entry for it.
        waiting.put(id, new RewardAppData(coins, title, where, type));
    }

    // called when there is no way to save data in prefs
    public void revertWait(String id) {
        waiting.remove(id);
    }

    public void moveToRewarded(String id) {
        // Does nothing when the id is not waiting, so repeated calls leave rewarded unchanged.
        RewardAppData data = waiting.remove(id);
        if(data != null) {
            rewarded.put(id, data);
        }
    }

    public Map<String, RewardAppData> getRewarded() {
        return rewarded;
    }

    public Map<String, RewardAppData> getWaiting() {
        return waiting;
    }

    public static class RewardAppData implements IMarkerGsonSerializable {
        int reward;
        /**
         * Holds the enum's int value rather than the enum itself. fromValue converts it back, so a
         * value with no matching constant falls back to a default.
         */
        int rewardType;

        String title;
        String where;

        public RewardAppData(int coins, String title, String where, RewardService.RewardType type) {
            this.reward = coins;
            this.title = title;
            this.where = where;
            // A null type throws a NullPointerException here.
            this.rewardType = type.getValue();
        }

        public int getReward() {
            return reward;
        }

        public String getTitle() {
            return title;
        }

        public String getWhere() {
            return where;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getRewardType() {
            return rewardType;
        }

        public RewardService.RewardType getRewardTypeE(RewardService.RewardType defaultType) {
            return RewardService.RewardType.fromValue(getRewardType(), defaultType);
        }
    }
}
