/*
 * Receives the promo ids and their data newly moved to rewarded after saving.
 */
package com.alvovia.coins;

import java.util.Map;

public interface RewardListener {
    public void onRewardsReady(Map<String, RewardData.RewardAppData> rewarded);
}
