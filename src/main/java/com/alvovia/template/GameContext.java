package com.alvovia.template;

/**
 * The game-wide services a game screen runs with (the config).
 */
public interface GameContext {
}
