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
 * while the stars earned do not unlock it. Selecting an open pack plays it.
 */
public abstract class LevelListScreen<L extends ILevel, LSD extends ILevelSD, G extends BaseGame> extends StageScreen<G> {
    protected Label starsCountLabel;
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
        String packId = config.getPackAt(idx).getId();
        if (!config.isPackUnlocked(packId) || !config.hasPack(packId)) {
            onLevelLocked();
            return;
        }
        boolean resume = packId.equals(config.getLevelPackId())
                && !config.getLevelPackData(packId).getLevelsSavedData().isEmpty();
        config.selectPack(packId);
        if (resume) {
            resumeGame();
        } else {
            startGame();
        }
    }

    /** Takes the pack list afresh from the config. */
    public void reloadData() {
        adapter.packs = null;
    }

    public void updateStarsCount() {
        starsCountLabel.setText("" + getConfig().getStarsCount());
    }

    /**
     * Binds the children of a level_item (number_txt, progress_txt, stars, lock) to a pack.
     */
    public class LevelAdapter {
        private List<LevelPack> packs;

        private List<LevelPack> getPacks() {
            if (packs == null) {
                packs = getConfig().getLevelPacks();
            }
            return packs;
        }

        public int getCount() {
            return getPacks().size();
        }

        /**
         * @return the id of the pack bound to the item
         */
        public String bindItem(int idx, Widget item, Localizer localizer) {
            BaseConfig config = getConfig();
            LevelPack pack = getPacks().get(idx);
            item.getLabel("number_txt").setText("" + (idx + 1));
            item.getLabel("progress_txt").setText(config.getProgressText(pack.getId()));
            StarsHelper.setStars(item.getWidget("stars"), config.getStarsFor(pack));
            item.getWidget("lock").setVisible(!config.isPackUnlocked(pack.getId()));
            return pack.getId();
        }
    }
}
