package com.cyvanix.ftdgdx;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScreenMetricsTest {
    @Test
    public void worldKeepsTheScreenAspectAtTheDesignWidth() {
        GameConstants.ScreenResolution fhd = GameConstants.ScreenResolution.FHD_1920x1080;
        ScreenMetrics.setup(fhd, 800, 480, false, (float) fhd.getWidthFor(false) / 800);
        ScreenMetrics metrics = ScreenMetrics.getInstance();
        assertEquals(1920f, metrics.computeWidth(false), 0.01f);
        assertEquals(1152f, metrics.computeHeight(false), 0.01f);
        assertEquals(2.4f, metrics.getWidthScale(), 0.001f);
        assertEquals(2.4f, metrics.getHeightScale(), 0.001f);
    }
}
