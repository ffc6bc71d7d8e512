/*
 * Static settings read elsewhere in the game: download mode, reward currency, promo placement,
 * per-difference reward weights, and enums for design resolutions, sound events and splash stages.
 * ScreenResolution stores each size in landscape and swaps its sides when portrait is asked for.
 */
package com.cyvanix.ftdgdx;

import com.alvovia.common.AdModels;
import com.alvovia.scene.SceneGraph;
import com.alvovia.template.TemplateConstants;
import com.tzgames.template.events.EventType;

/**
 * Constants of the game: screen resolutions, sound events, launch stages and reward tables.
 */
public class GameConstants {

    /** How this game's level packs are downloaded. */
    public static final TemplateConstants.DownloadType downloadType = TemplateConstants.DownloadType.FILES;

    /** What the game's rewards are counted in. */
    public static final EventType coinsSource = EventType.COINS;

    /** The ad placement of the in-game promo dialog. */
    public static final AdModels.AdPlacement adPlacement = AdModels.AdPlacement.IN_GAME_TEXT_DIALOG;

    /** Power earned for the n-th difference found in a level (index n-1). */
    public static final int[] rewardWeights = {1, 1, 1, 2, 2, 3};

    /** Design resolutions that the game ships assets for. */
    public enum ScreenResolution implements SceneGraph {
        /**
         * Every constant lists its landscape size, width first, so width is always the larger
         * side.
         */
        FHD_1920x1080(1920, 1080),
        HD_1280x720(1280, 720),
        WVGA_800x480(800, 480),
        HVGA_480x320(480, 320),
        QVGA_320x240(320, 240);

        /**
         * Landscape width and height in pixels, fixed per constant.
         */
        private final int width;
        private final int height;

        ScreenResolution(int width, int height) {
            this.width = width;
            this.height = height;
        }

        /** The screen width of this resolution: its long side, or its short side in portrait. */
        public int getWidthFor(boolean portrait) {
            // FHD_1920x1080.getWidthFor(true) is 1080 and getWidthFor(false) is 1920.
            return portrait ? height : width;
        }

        public int getHeightFor(boolean portrait) {
            // Mirror of getWidthFor: FHD_1920x1080.getHeightFor(true) is 1920.
            return portrait ? width : height;
        }
    }

    /** Sound events. */
    public enum GameEvent {
        /**
         * Declaration order sets ordinal() and compareTo, so inserting or moving a constant
         * changes both.
         */
        CLICK_BUTTON, ITEM_FOUND, CLICK_WRONG, CLICK_PENALTY, LEVEL_COMPLETE, PACK_COMPLETE, REWARD,
        HINT, DENIE, LEVEL_START
    }

    /** Stages of the splash screen. */
    public enum LaunchStage {
        /**
         * Each logo stage is followed by its skipping stage; as with any enum, reordering changes
         * ordinals and comparisons.
         */
        NONE, LOADING, LOADING_ADD, COMPANY_LOGO, SKIPPING_COMPANY_LOGO, ESRB_LOGO,
        SKIPPING_ESRB_LOGO, GAME_LOGO, SKIPPING_GAME_LOGO, GOTO_MAIN_MENU
    }
}
