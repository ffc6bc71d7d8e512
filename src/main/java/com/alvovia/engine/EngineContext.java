/*
 * Holds the engine-wide services in one shared instance that is created eagerly. The FontManager
 * stays null until setFontManager is called, so anything that looks fonts up before then gets
 * null.
 */
package com.alvovia.engine;

import com.alvovia.ui.FontManager;

/**
 * Engine-wide services: the FontManager that FontRegistry looks fonts up in.
 */
public class EngineContext {
    private static final EngineContext instance = new EngineContext();

    /**
     * Plain field with no synchronization, so it should be set on the thread that later reads it.
     */
    private FontManager fontManager;

    public static EngineContext getInstance() {
        return instance;
    }

    public FontManager getFontManager() {
        return fontManager;
    }

    public void setFontManager(FontManager fontManager) {
        this.fontManager = fontManager;
    }
}
