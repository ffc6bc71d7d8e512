/*
 * Persists promo rewards as one JSON string in preferences and moves them from a waiting state to
 * a rewarded state. offerReward records a pending reward for an id that has not yet been rewarded,
 * saves it, and logs a click to the optional AdVarSink. applyRewards moves each waiting id that
 * the PromoSource currently lists into rewarded and saves. Only after a successful save does it
 * notify the listener, the stats tracker and the sink; otherwise it undoes the moves. All methods
 * share the rewardData object, which the constructor loads before anything else can use it.
 */
package com.alvovia.coins;

import com.google.gson.Gson;
import com.alvovia.advar.ad.AdVarSink;
import com.alvovia.advar.ads.ServerAware;
import com.alvovia.coins.RewardData.RewardAppData;
import com.alvovia.log.Logger;
import com.alvovia.game.AdConfig;
import com.alvovia.game.Preferences;
import com.alvovia.game.PromoSource;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DefaultRewardService implements RewardService {
    /**
     * Fallback for the stats label when a stored int type matches no enum value, so such entries
     * are logged as "unknown".
     */
    private static final RewardType UNKNOWN_TYPE = RewardType.UNKNOWN;
    /**
     * In-memory waiting and rewarded maps. loadRewards replaces this object and saveRewards writes
     * it out whole. Every public method dereferences it, which is why the constructor always loads
     * it first.
     */
    private RewardData rewardData;

    private RewardListener listener;
    private PromoSource promoSource;
    private ServerAware statsTracker;

    private Preferences prefs;
    private Gson gson;

    /**
     * Optional. It stays null until setAdVarSink is called, and while it is null the click and
     * impression logging is skipped.
     */
    private AdVarSink adVarSink;

    public DefaultRewardService(String prefName, AdConfig config, RewardListener listener, PromoSource promoSource, ServerAware statsTracker) {
        this.listener = listener;
        this.promoSource = promoSource;
        this.statsTracker = statsTracker;

        gson = new Gson();
        prefs = config.getPreferences(prefName);

        // A null prefs is only warned about here. loadRewards then hits a NullPointerException on
        // getString, catches it, and leaves empty data. Every later saveRewards also returns
        // false, so offerReward returns false.
        if(prefs == null) {
            Logger.getInstance().warn("", "RewardManager prefs==null");
        }

        // rewardData has to exist before any other method runs, so it is loaded here even if
        // loading fails.
        if(!loadRewards()) {
            Logger.getInstance().warn("", "RewardManager !load()");
        }
    }

    @Override
    public void setAdVarSink(AdVarSink adVarSink) {
        this.adVarSink = adVarSink;
    }

    @Override
    public boolean isNewPromo(String id) {
        // Only the rewarded map is checked. An id that is merely waiting still counts as new, so
        // offering it again replaces its waiting entry with the new coins, title and type.
        return !rewardData.getRewarded().containsKey(id);
    }

    @Override
    public boolean offerReward(String id, int coins, String title, String where, RewardType type) {
        boolean ret = false;
        // An id that is already rewarded returns false with nothing saved or logged.
        if(isNewPromo(id)) {
            // 1. save fact of "wait for reward" for current user
            rewardData.waitForReward(id, coins, title, where, type);

            // 2. save it
            if(!saveRewards()) {
                // 3. cannot save - revert
                rewardData.revertWait(id);

            } else {
                // True means the pending entry is persisted. A failure in the sink logging that
                // follows does not change the result.
                ret = true;

                if(adVarSink != null) {
                    try {
                        // logging here "will wait" instead of "installed"
                        adVarSink.logClick(promoSource.getPromoTitleSource(), id, where);
                    } catch (Exception e) {
                        Logger.getInstance().warn("varrav_tmplt", "cannot statWaitPromo while waitForReward e:" + e);
                    }
                }
            }
        }
        return ret;
    }

    @Override
    public void applyRewards() {
        // The entry set is copied because moveToRewarded removes keys from the waiting map during
        // this loop. Iterating the live set would throw ConcurrentModificationException.
        HashSet<Map.Entry<String, RewardAppData>> waitingCopy = new HashSet<Map.Entry<String, RewardAppData>>(rewardData.getWaiting().entrySet());

        Map<String, RewardAppData> rewarded = null;
        Set<String> promoKeys = null;
        for(Map.Entry<String, RewardAppData> entry : waitingCopy) {
            // The promo keys are fetched once, and only when there is at least one waiting entry
            // to check.
            if(promoKeys == null) {
                promoKeys = promoSource.getPromoKeys();
            }

            String key = entry.getKey();
            // Only ids the promo source currently lists are granted. For example, with waiting {a,
            // b} and keys {a}, a moves to rewarded and b keeps waiting.
            if (promoKeys.contains(key)) {
                if(rewarded == null) {
                    rewarded = new HashMap<String, RewardAppData>();
                }

                RewardAppData value = entry.getValue();

                // fill in a missing title from the promo source
                if(value.getTitle() == null) {
                    // value is the same object that moves into the rewarded map, so the filled-in
                    // title is saved with it.
                    value.setTitle(promoSource.getPromoTitle(key));
                }

                rewarded.put(key, value);

                // finally move wait->rewarded
                rewardData.moveToRewarded(key);
            }
        }

        // If saving fails, the moves are reverted so the entries wait for a later call, and the
        // listener, stats and AdVarSink are not told.
        if(rewarded != null && !rewarded.isEmpty()) {
            // save with new 'rewarded' data
            if(saveRewards()) {

                if(listener != null) {
                    // The listener gets only the entries moved in this call, not the whole
                    // rewarded map.
                    listener.onRewardsReady(rewarded);
                }

                // stats that promo is installed
                if(statsTracker != null) {
                    for(Map.Entry<String, RewardAppData> entry : rewarded.entrySet()) {
                        RewardAppData value = entry.getValue();
                        // Each entry has its own try. A failure skips the remaining events for
                        // that entry but not for later entries.
                        try {
                            String id = entry.getKey();

                            statsTracker.logEvents("Promo Installed AdVar",
                                    new String[] {"Where", "Id"},
                                    new String[] {value.getWhere(), id}
                            );

                            statsTracker.logEvent("Promo Installed AdVar W",
                                    value.getWhere(),
                                    id
                            );

                            statsTracker.logEvent("Promo Installed Type",
                                    "type",
                                    value.getRewardTypeE(UNKNOWN_TYPE).getLabel()
                            );

                        } catch (Exception e) {
                            Logger.getInstance().warn("varrav_tmplt", "cannot statisticEvent while applyReward e:" + e);
                        }
                    }
                }

                // adVar
                if(adVarSink != null) {
                    for(Map.Entry<String, RewardAppData> entry : rewarded.entrySet()) {
                        RewardAppData value = entry.getValue();
                        try {
                            // logging here the fact of installation
                            adVarSink.logImpression(promoSource.getPromoTitleSource(), entry.getKey(), value.getWhere());
                        } catch (Exception e) {
                            Logger.getInstance().warn("varrav_tmplt", "cannot statPromo while applyReward e:" + e);
                        }
                    }
                }
            } else {
                // cannot save - revert
                for(Map.Entry<String, RewardAppData> entry : rewarded.entrySet()) {
                    // This reverses moveToRewarded for each granted id. Any title filled in above
                    // stays on the returned entry.
                    rewardData.getRewarded().remove(entry.getKey());
                    rewardData.getWaiting().put(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    /**
     * Serializes the whole rewardData to JSON under the single key "reward_data_key" and flushes.
     * Any exception, including one caused by a null prefs, yields false and leaves the in-memory
     * data unchanged.
     */
    public boolean saveRewards() {
        boolean ret = true;
        try {
            String json = gson.toJson(rewardData);

            prefs.putString("reward_data_key", json);
            prefs.flush();

        } catch (Exception e) {
            ret = false;
            Logger.getInstance().warn("", "RewardManager cannot save e:" + e);
        }
        return ret;
    }

    /**
     * Starts from empty maps, so a missing key or a parse failure leaves rewardData empty. It
     * returns false only when an exception was caught.
     */
    public boolean loadRewards() {
        rewardData = new RewardData();
        boolean ret = true;
        try {
            String json = prefs.getString("reward_data_key", null);
            if(json != null) {
                rewardData = gson.fromJson(json, RewardData.class);
            }
        } catch (Exception e) {
            ret = false;
            Logger.getInstance().warn("", "RewardManager cannot save e:" + e);
        }

        return ret;
    }

    @Override
    public RewardData getRewardData() {
        // Returns the live object, so any changes made through it are written by the next
        // saveRewards.
        return rewardData;
    }

    @Override
    public int getRewardedCount() {
        // Counts the ids that have moved to rewarded. Ids that are still waiting are not included.
        return rewardData.getRewarded().size();
    }
}
