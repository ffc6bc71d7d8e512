/*
 * Hands WidgetFactory the assets and one scale factor per axis, both taken from the resolution's
 * design size.
 */
package com.alvovia.layout;

import com.alvovia.widget.WidgetFactory;
import com.cyvanix.ftdgdx.GameConstants.ScreenResolution;

/**
 * Points the widget factory at the game's assets and scales the layouts, authored in 1920x1080
 * units, to the design size of the screen resolution.
 */
public class LayoutConfig {

    private LayoutConfig() {
    }

    public static void apply(WidgetFactory.Assets assets, ScreenResolution resolution) {
        // Each factor is the design size over the 1920x1080 authoring size; if getWidthFor(false)
        // and getHeightFor(false) give 960 and 540, both factors are 0.5.
        WidgetFactory.setup(assets, resolution.getWidthFor(false) / 1920f, resolution.getHeightFor(false) / 1080f);
    }
}
