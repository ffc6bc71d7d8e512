/*
 * Checks that FontRegistry returns a font's variant for the ScreenResolution that ScreenMetrics
 * was last set up with. The test runs on the GL thread because a new BitmapFont loads a texture.
 * The entry "f" has a WVGA variant (the small font) and an FHD variant (itself); HD_1280x720 has
 * no variant and still gives the big entry. The manager is put into EngineContext only for this
 * test and is removed and disposed in finally, so later tests don't see it.
 */
package com.alvovia.ui;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.alvovia.engine.EngineContext;
import com.alvovia.testutil.GdxTestApp;
import com.cyvanix.ftdgdx.GameConstants.ScreenResolution;
import com.cyvanix.ftdgdx.ScreenMetrics;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

import org.junit.Test;

public class FontManagerTest {
    @Test
    public void registryGivesTheVariantOfTheScreenResolution() {
        GdxTestApp.run(() -> {
            FontManager fonts = new FontManager(null);
            FontManager.FontEntry big = fonts.addFont("f", new BitmapFont(), 0, 0);
            FontManager.FontEntry small = fonts.addFont("f_small", new BitmapFont(), 0, 0);
            big.setVariant(ScreenResolution.FHD_1920x1080, big);
            big.setVariant(ScreenResolution.WVGA_800x480, small);
            // Installed before any lookup, since the registry is then queried against this
            // manager.
            EngineContext.getInstance().setFontManager(fonts);
            try {
                ScreenMetrics.setup(ScreenResolution.WVGA_800x480, 800, 480, false, 1f);
                assertSame(small, FontRegistry.getInstance().getFont("f"));
                ScreenMetrics.setup(ScreenResolution.HD_1280x720, 1280, 720, false, 1f);
                assertSame(big, FontRegistry.getInstance().getFont("f"));
                // An unknown name gives null rather than throwing.
                assertNull(FontRegistry.getInstance().getFont("missing"));
            } finally {
                EngineContext.getInstance().setFontManager(null);
                fonts.dispose();
            }
        });
    }
}
