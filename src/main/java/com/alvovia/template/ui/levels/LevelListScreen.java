/*
 * Subclasses supply the model, the progress provider, the list building and the start, resume,
 * lock and download callbacks, and this class chooses between them. Every query reads the model as
 * a BaseConfig, so getLevelsModel must return one. The adapter caches the config's pack list until
 * reloadData drops it, and bindItem fills one level_item from that list and from the config's
 * download, progress, star and unlock state. selectLevel turns an item index into a dialog, a
 * download prompt, the lock callback, or a pack selection followed by resumeGame or startGame.
 */
package com.alvovia.template.ui.levels;

import com.alvovia.game.BaseGame;
import com.alvovia.locale.Localizer;
import com.alvovia.screen.StageScreen;
import com.alvovia.template.ProgressProvider;
import com.alvovia.template.StarsHelper;
import com.alvovia.template.game.config.BaseConfig;
import com.alvovia.template.levelpack.LevelDownloadInfo;
import com.alvovia.template.levelpack.storage.ILevel;
import com.alvovia.template.levelpack.storage.ILevelSD;
import com.alvovia.template.levelpack.storage.LevelPack;
import com.alvovia.widget.Label;
import com.alvovia.widget.Widget;

import java.util.List;

/**
 * The list of level packs: each item shows the pack's number, progress and stars, and a lock
 * while the stars earned do not unlock it. Selecting an open pack plays it; one not on the device
 * is downloaded; one expected but not yet available is coming soon.
 */
public abstract class LevelListScreen<L extends ILevel, LSD extends ILevelSD, G extends BaseGame> extends StageScreen<G> {
    /**
     * This class never assigns the label, so a subclass must set it before updateStarsCount runs.
     */
    protected Label starsCountLabel;
    /**
     * Created once per screen, and its cached pack list outlives list rebuilds until reloadData
     * clears it.
     */
    private final LevelAdapter adapter = new LevelAdapter();

    public LevelListScreen(String id, G game) {
        super(id, game, true, true, false);
    }

    public abstract LevelsModel getLevelsModel();

    public abstract ProgressProvider getProgressProvider();

    /** (Re)builds the items from the adapter. */
    public abstract void buildList();

    /** Plays the selected pack from its start. */
    public abstract void startGame();

    /** Goes back to the selected pack that was being played. */
    public abstract void resumeGame();

    public abstract void onLevelLocked();

    public abstract void onLevelDownloaded(LevelDownloadInfo downloadInfo);

    public abstract void onDownloadStopped(LevelDownloadInfo downloadInfo);

    public abstract void onDownloadsStarted(List<LevelDownloadInfo> downloadInfo);

    /**
     * This is a cast, not a conversion: every config query here throws ClassCastException unless
     * getLevelsModel returns a BaseConfig.
     */
    private BaseConfig getConfig() {
        return (BaseConfig) getLevelsModel();
    }

    public LevelAdapter getAdapter() {
        return adapter;
    }

    /**
     * A locked pack, or one whose levels are not there, is denied; another one is selected and
     * resumed when it is the one being played, else started.
     */
    public void selectLevel(int idx) {
        BaseConfig config = getConfig();
        // Indexes past the available packs are the coming-soon items that getCount adds. For
        // example, with 5 packs and 8 expected, items 5 to 7 show this message with the config's
        // update date.
        if (idx >= config.getLevelPacks().size()) {
            config.getDialogs().showMessage(config.getString("under_construction_dialog_title"),
                    config.getString("this_level_will_come_soon") + " " + config.getUpdateDate(), null, config.getString("ok"));
            return;
        }
        String packId = config.getPackAt(idx).getId();
        // This is checked before the lock, so a pack that is not on the device prompts a download
        // even when it would also be locked.
        if (!config.hasPack(packId)) {
            askDownload(config, packId);
            return;
        }
        if (!config.isPackUnlocked(packId)) {
            onLevelLocked();
            return;
        }
        // Decided before selectPack, against the pack selected until now. The game resumes only
        // when the same pack is picked again and it already has saved entries; an empty saved list
        // means it was never played, so it starts.
        boolean resume = packId.equals(config.getLevelPackId())
                && !config.getLevelPackData(packId).getLevelsSavedData().isEmpty();
        config.selectPack(packId);
        if (resume) {
            resumeGame();
        } else {
            startGame();
        }
    }

    /**
     * A pack that is not on the device: asks to download it, or while it downloads, offers to
     * stop that.
     */
    private void askDownload(final BaseConfig config, final String packId) {
        // Kept because inside the anonymous Runnables "this" names the Runnable, while the
        // config's download calls need the screen.
        final LevelListScreen list = this;
        // While this pack downloads, only the second action is set, and it cancels the download;
        // otherwise only the first is set, and it starts the download.
        if (config.isDownloading(packId)) {
            config.getDialogs().showConfirm(config.getString("download_level_pack"), config.getString("levels_still_not_downloaded"),
                    null, new Runnable() {
                        @Override
                        public void run() {
                            config.cancelDownload(packId, list);
                        }
                    }, config.getString("ok"), config.getString("break_download"));
        } else {
            config.getDialogs().showConfirm(config.getString("download_level_pack"), config.getString("do_you_want_to_download_level_pack_stars"),
                    new Runnable() {
                        @Override
                        public void run() {
                            config.downloadPack(packId, list);
                        }
                    }, null, config.getString("yes"), config.getString("no"));
        }
    }

    /** Takes the pack list afresh from the config. */
    public void reloadData() {
        // This only drops the cache: the next getPacks reads the config again, and the shown items
        // change only when buildList runs again.
        adapter.packs = null;
    }

    public void updateStarsCount() {
        // Concatenating with an empty string turns the int star total into label text.
        starsCountLabel.setText("" + getConfig().getStarsCount());
    }

    /**
     * Binds the children of a level_item (number_txt, progress_txt, stars, lock) to a pack.
     */
    public class LevelAdapter {
        /**
         * Null means not loaded yet; getPacks fills it lazily on first use.
         */
        private List<LevelPack> packs;

        private List<LevelPack> getPacks() {
            if (packs == null) {
                packs = getConfig().getLevelPacks();
            }
            return packs;
        }

        /** The available packs, then those expected but not yet available (coming soon). */
        public int getCount() {
            // The count is whichever is larger. With 5 packs and 8 expected there are 8 items, the
            // last three coming soon; with more packs than expected, every pack is listed and none
            // is coming soon.
            return Math.max(getPacks().size(), getConfig().getExpectedPackCount());
        }

        /**
         * A pack that is not on the device is dimmed, with no stars, and shows "+" (or its download
         * progress); a coming-soon one is dimmed and locked.
         *
         * @return the id of the pack bound to the item (null for a coming-soon one)
         */
        public String bindItem(int idx, Widget item, Localizer localizer) {
            BaseConfig config = getConfig();
            // Item numbers are one-based, so index 0 shows 1.
            item.getLabel("number_txt").setText("" + (idx + 1));
            // No pack backs this index, so the progress text is blanked and the stars hidden
            // before returning.
            if (idx >= getPacks().size()) {
                item.getLabel("progress_txt").setText("");
                item.getWidget("stars").setVisible(false);
                item.getWidget("lock").setVisible(true);
                // Alpha is written straight into the actor's colour, so every branch sets it; a
                // reused item that was dimmed gets full alpha back when its pack is on the device.
                item.getActor().getColor().a = 0.6f;
                return null;
            }
            LevelPack pack = getPacks().get(idx);
            boolean here = config.hasPack(pack.getId());
            // Download progress takes priority: a pack downloading at 40 shows 40%. Otherwise a
            // pack on the device shows the config's progress text, and one that is not shows +.
            item.getLabel("progress_txt").setText(config.isDownloading(pack.getId()) ? config.getDownloadProgress(pack.getId()) + "%"
                    : here ? config.getProgressText(pack.getId()) : "+");
            item.getWidget("stars").setVisible(here);
            item.getActor().getColor().a = here ? 1f : 0.6f;
            // Stars are filled in even for a pack that is not on the device, where they stay
            // hidden.
            StarsHelper.setStars(item.getWidget("stars"), config.getStarsFor(pack));
            // The lock follows only the unlock state, so a pack not on the device can show + with
            // or without a lock.
            item.getWidget("lock").setVisible(!config.isPackUnlocked(pack.getId()));
            return pack.getId();
        }
    }
}
