/*
 * A single shared instance with no state of its own. Each lookup asks the EngineContext for its
 * current FontManager, so a manager registered or replaced later is used from then on.
 */
package com.alvovia.ui;

import com.alvovia.engine.EngineContext;

/**
 * Global font lookup through the FontManager registered in the EngineContext.
 */
public class FontRegistry {
    private static final FontRegistry instance = new FontRegistry();

    public static FontRegistry getInstance() {
        return instance;
    }

    /** Returns null when no FontManager is registered or it has no font of that name. */
    public FontManager.FontEntry getFont(String name) {
        FontManager manager = EngineContext.getInstance().getFontManager();
        return manager == null ? null : manager.getFont(name);
    }
}
