package com.alvovia.template.game.screen;

/**
 * The state a game screen plays in: the selected pack and its saved progress (the config).
 */
public interface GameState {
}
