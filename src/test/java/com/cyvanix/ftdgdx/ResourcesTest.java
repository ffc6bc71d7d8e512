/*
 * Loads Resources with the game's real data files at each of two resolutions and checks the
 * atlases, skin, fonts and layout anchors it produces. The init helper sets up ScreenMetrics,
 * starts Resources, polls the screen assets until they are done and then applies LayoutConfig.
 * Every check runs inside GdxTestApp.run and ends by disposing Resources, so the next resolution
 * starts fresh. The scroll test compares the anchors the layout reports with areas given in
 * 1920x1080 design coordinates, scaled to the resolution.
 */
package com.cyvanix.ftdgdx;

import com.alvovia.layout.LayoutConfig;
import com.alvovia.testutil.GdxTestApp;
import com.alvovia.util.Dimens;
import com.alvovia.widget.Widget;
import com.alvovia.widget.WidgetFactory;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.cyvanix.ftdgdx.GameConstants.ScreenResolution;
import org.junit.Test;

import static org.junit.Assert.*;

/** Resources with the game's data files at both resolutions. */
public class ResourcesTest {

    /**
     * Both tests loop over these two, the smallest and largest tested sizes.
     */
    static final ScreenResolution[] RESOLUTIONS = {ScreenResolution.WVGA_800x480, ScreenResolution.FHD_1920x1080};

    /**
     * updateScreenAssets is polled until it returns true, yielding between calls, so the screen
     * assets are complete before LayoutConfig.apply is given res.
     */
    static Resources init(ScreenResolution resolution) {
        ScreenMetrics.setup(resolution, 800, 480, false, 1);
        Resources.init(resolution, null);
        Resources res = Resources.getInstance();
        while (!res.updateScreenAssets()) {
            Thread.yield();
        }
        LayoutConfig.apply(res, resolution);
        return res;
    }

    @Test
    public void initialisesWithTheAtlasesSkinFontsAndSounds() {
        for (ScreenResolution resolution : RESOLUTIONS) {
            GdxTestApp.run(() -> {
                Resources res = init(resolution);
                // loadDefaultScreens returns a success flag that is checked here before any sprite
                // is created.
                assertTrue(res.loadDefaultScreens());
                assertNotNull(res.createSprite("mark"));
                res.loadSplash();
                assertNotNull(res.getSplashAtlas().findRegion("loading"));
                // loaded again after being disposed, the atlases are live ones
                res.disposeSplash();
                res.loadSplash();
                // A nonzero GL handle shows the reloaded splash texture was really uploaded and
                // not left disposed.
                assertNotEquals(0, res.getSplashAtlas().getTextures().first().getTextureObjectHandle());
                // After disposeScreens the screen assets are reloaded by polling again, and the
                // new sprite's texture must also be live.
                res.disposeScreens();
                while (!res.updateScreenAssets()) {
                    Thread.yield();
                }
                assertNotEquals(0, res.createSprite("mark").getTexture().getTextureObjectHandle());
                assertNotNull(res.getSkin().get(ScrollPane.ScrollPaneStyle.class));
                BitmapFont text = res.getFont("black_40").font;
                // Every character of each locale's strings file must have a glyph in black_40;
                // whitespace is first turned into spaces so that newlines and tabs need no glyph.
                for (String code : new String[]{"default", "ru", "it", "de", "fr", "es"}) {
                    String strings = Gdx.files.internal("data/xml/locale/strings-" + code + ".json").readString("UTF-8");
                    for (char c : strings.replaceAll("\\s", " ").toCharArray()) {
                        assertNotNull(code + " '" + c + "'", text.getData().getGlyph(c));
                    }
                }
                float line = text.getLineHeight();
                // The font must scale with the resolution: line height above 40 at 1920x1080,
                // below 25 at the small one.
                assertTrue(resolution + " " + line, resolution == ScreenResolution.FHD_1920x1080 ? line > 40 : line < 25);
                assertNotNull(res.getDefaultBitmapFont());
                res.dispose();
            });
        }
    }

    /**
     * The scroll panes' bounds as the screens compute them from the anchors and the layout height,
     * in a root grown by the insets (20 across) or to the world where that is larger (80 down).
     */
    @Test
    public void scrollAnchorsGiveTheScrollAreas() {
        // Each row gives the screen to load, the anchor name part, and left, top, right and bottom
        // in 1920x1080 design pixels.
        String[][] areas = {{"levels_screen", "levels", "160 190 1760 950"}, {"adsoff_screen", "adsoff", "160 440 1760 950"},
            {"promolist_screen", "promolist", "160 200 1760 950"}};
        for (ScreenResolution resolution : RESOLUTIONS) {
            GdxTestApp.run(() -> {
                Resources res = init(resolution);
                // If the width is 800, sx = 800 / 1920 ≈ 0.417; at 1920x1080 both factors are 1.
                float sx = resolution.getWidthFor(false) / 1920f, sy = resolution.getHeightFor(false) / 1080f;
                // With width 0 the insets decide the horizontal size; with height 80 above the
                // layout height the world decides the vertical one.
                Dimens.width = 0;
                Dimens.height = resolution.getHeightFor(false) + 80;
                for (String[] area : areas) {
                    Widget layout = WidgetFactory.load(area[0], 20, 40);
                    Vector2 lu = res.getAnchors().getAnchor("img_scroll_" + area[1] + "_lu.png");
                    Vector2 rb = res.getAnchors().getAnchor("img_scroll_" + area[1] + "_rb.png");
                    String[] c = area[2].split(" ");
                    float l = Float.parseFloat(c[0]), t = Float.parseFloat(c[1]), r = Float.parseFloat(c[2]), b = Float.parseFloat(c[3]);
                    // For levels at sx ≈ 0.417, l = 160 gives 66.7 + 10 = 76.7, the 10 being half
                    // of the 20 added across.
                    assertEquals(area[0], l * sx + 10, lu.x, 0.5f);
                    // The bottom gap is measured from the layout height; at 1080 it is (1080 -
                    // 950) + 40 = 170.
                    assertEquals(area[0], (1080 - b) * sy + 40, Math.abs(rb.y - layout.getHeight()), 0.5f);
                    // Width and height are pure scaled spans, e.g. levels at 1080 gives 1600 wide
                    // and 760 high.
                    assertEquals(area[0], (r - l) * sx, rb.x - lu.x, 0.5f);
                    assertEquals(area[0], (b - t) * sy, rb.y - lu.y, 0.5f);
                }
                res.dispose();
            });
        }
    }
}
