/*
 * Defines the reward service contract and the reward types. Each type pairs an int that RewardData
 * persists with a label that stats logging uses. fromValue turns a stored int back into a type by
 * scanning the constants, and returns the caller's default when none matches.
 */
package com.alvovia.coins;

import com.alvovia.advar.ad.AdVarSink;

public interface RewardService {
    public boolean isNewPromo(String id);
    public void applyRewards();
    public boolean offerReward(String id, int coins, String title, String where, RewardType type);

    // get access to the persisted data to expose it to the outside code
    RewardData getRewardData();
    int getRewardedCount();

    void setAdVarSink(AdVarSink adVarSink);

    enum RewardType {
        /**
         * Each value is distinct, so fromValue finds at most one match.
         */
        UNKNOWN(-1, "unknown"),
        NOTHING(0, "nothing"),
        COINS(1, "coins"),
        ADS_OFF(2, "ads_off");

        int value;
        String label;

        RewardType(int value, String label) {
            this.value = value;
            this.label = label;
        }

        public int getValue() {
            return value;
        }

        public String getLabel() {
            return label;
        }

        /**
         * Linear scan over all constants. For example, 2 gives ADS_OFF, while 5 matches nothing
         * and returns defaultValue, which may be null.
         */
        public static RewardType fromValue(int value, RewardType defaultValue) {
            RewardType ret = defaultValue;
            for(RewardType v : values()) {
                if(v.getValue() == value) {
                    ret = v;
                    break;
                }
            }

            return ret;
        }
    }
}
