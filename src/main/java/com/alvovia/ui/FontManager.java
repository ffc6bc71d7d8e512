/*
 * Entries are stored by name as they are added, and variants hang off an entry and are chosen at
 * lookup time, not when added. The resolution used is fixed at construction when one is given.
 * Otherwise it is read from the ScreenMetrics singleton on every getFont, so a change there shows
 * up in later lookups. An entry with no variant for the current resolution answers with itself.
 */
package com.alvovia.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.cyvanix.ftdgdx.GameConstants.ScreenResolution;
import com.cyvanix.ftdgdx.ScreenMetrics;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Fonts by name. An entry may name a variant per screen resolution; lookups give the variant of
 * the manager's resolution, or of the ScreenMetrics resolution when the manager has none.
 */
public class FontManager {
    /**
     * Null means follow ScreenMetrics at each lookup.
     */
    private final ScreenResolution resolution;
    private final Map<String, FontEntry> fonts = new HashMap<String, FontEntry>();

    /** A font and its variants for other resolutions. */
    public static class FontEntry {
        public final BitmapFont font;
        /**
         * The offsets travel with the font for the code that draws it, and this class never
         * applies them.
         */
        public final int offsetX;
        public final int offsetY;
        /**
         * Holds at most one variant per resolution; a later setVariant for the same resolution
         * replaces the earlier one.
         */
        private final Map<ScreenResolution, FontEntry> variants =
                new EnumMap<ScreenResolution, FontEntry>(ScreenResolution.class);

        FontEntry(BitmapFont font, int offsetX, int offsetY) {
            this.font = font;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }

        public void setVariant(ScreenResolution resolution, FontEntry variant) {
            variants.put(resolution, variant);
        }

        FontEntry variantFor(ScreenResolution resolution) {
            // A null resolution, or one with no variant, gives the entry itself, so once a name
            // exists a lookup by it never yields null.
            FontEntry variant = resolution == null ? null : variants.get(resolution);
            return variant != null ? variant : this;
        }
    }

    public FontManager(ScreenResolution resolution) {
        this.resolution = resolution;
    }

    public FontEntry addFont(String name, BitmapFont font, int offsetX, int offsetY) {
        FontEntry entry = new FontEntry(font, offsetX, offsetY);
        // Adding an existing name replaces its entry.
        fonts.put(name, entry);
        return entry;
    }

    /** Returns null when no font has that name. */
    public FontEntry getFont(String name) {
        FontEntry entry = fonts.get(name);
        if (entry == null) {
            return null;
        }
        ScreenResolution current = resolution;
        // With neither a fixed resolution nor a ScreenMetrics instance, current stays null and the
        // base entry is returned.
        if (current == null && ScreenMetrics.getInstance() != null) {
            current = ScreenMetrics.getInstance().getResolution();
        }
        return entry.variantFor(current);
    }

    public void dispose() {
        // Disposes the font of each entry added by addFont, then forgets every name, so later
        // lookups return null.
        for (FontEntry entry : fonts.values()) {
            entry.font.dispose();
        }
        fonts.clear();
    }
}
