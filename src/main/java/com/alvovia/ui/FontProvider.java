/*
 * Entries come from FontManager, so each carries its font and drawing offsets.
 */
package com.alvovia.ui;

/**
 * Gives the fonts of a game by name.
 */
public interface FontProvider {
    FontManager.FontEntry getArialFont();

    FontManager.FontEntry getFont(String name);
}
