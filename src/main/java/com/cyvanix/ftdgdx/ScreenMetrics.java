/*
 * Holds the single screen description that setup installs and the rest of the game reads through
 * getInstance. World size comes from the pixel sides, picked by orientation and scaled by divider,
 * while design size comes from the chosen ScreenResolution. The scale getters divide the world
 * size by the pixel size, so they depend on the portrait flag matching how the screen really lies.
 */
package com.cyvanix.ftdgdx;

/**
 * Screen size in pixels and the world size in design units derived from it: one pixel is
 * divider design units on both axes, so the world keeps the screen's aspect.
 */
public class ScreenMetrics {
    /**
     * Replaced wholesale by each setup call; there is no locking, so setup should run before other
     * threads read it.
     */
    private static ScreenMetrics instance;

    private final GameConstants.ScreenResolution resolution;
    private final int screenWidth;
    private final int screenHeight;
    private final boolean portrait;
    /**
     * Design units per pixel, applied to both axes.
     */
    private final float divider;

    private ScreenMetrics(GameConstants.ScreenResolution resolution, int screenWidth, int screenHeight,
                          boolean portrait, float divider) {
        this.resolution = resolution;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.portrait = portrait;
        this.divider = divider;
    }

    public static void setup(GameConstants.ScreenResolution resolution, int screenWidth, int screenHeight,
                             boolean portrait, float divider) {
        instance = new ScreenMetrics(resolution, screenWidth, screenHeight, portrait, divider);
    }

    /** Null until setup. */
    public static ScreenMetrics getInstance() {
        return instance;
    }

    public GameConstants.ScreenResolution getResolution() {
        return resolution;
    }

    /** World width in design units: the screen's width (its short side in portrait) times divider. */
    public float computeWidth(boolean portrait) {
        // With a 1080x1920 screen and divider 0.5, computeWidth(true) is 1080 * 0.5 = 540 and
        // computeWidth(false) is 1920 * 0.5 = 960.
        return (portrait ? Math.min(screenWidth, screenHeight) : Math.max(screenWidth, screenHeight)) * divider;
    }

    public float computeHeight(boolean portrait) {
        return (portrait ? Math.max(screenWidth, screenHeight) : Math.min(screenWidth, screenHeight)) * divider;
    }

    /** Screen width in pixels. */
    public int getWidth() {
        return screenWidth;
    }

    public int getHeight() {
        return screenHeight;
    }

    /** Design units per screen pixel across. */
    public float getWidthScale() {
        // With a portrait 1080x1920 screen and divider 0.5, this is 540 / 1080 = 0.5, the divider
        // itself, whenever the portrait flag matches the screen.
        return computeWidth(portrait) / screenWidth;
    }

    public float getHeightScale() {
        return computeHeight(portrait) / screenHeight;
    }

    public float getDesignWidth() {
        // The resolution's own size for the stored orientation, not the world size derived from
        // the screen.
        return resolution.getWidthFor(portrait);
    }

    public float getDesignHeight() {
        return resolution.getHeightFor(portrait);
    }

    /** Gap between the items of a list, in design units: 1/40 of the design width. */
    public int getPadding(boolean portrait) {
        // Integer division: FHD gives 1920 / 40 = 48 in landscape and 1080 / 40 = 27 in portrait,
        // and QVGA portrait gives 240 / 40 = 6.
        return resolution.getWidthFor(portrait) / 40;
    }
}
