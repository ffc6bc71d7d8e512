package com.alvovia.template.game;

/**
 * Handles what a game screen asks of the game: power, prices, packs (the config).
 */
public interface GameHandler {
}
