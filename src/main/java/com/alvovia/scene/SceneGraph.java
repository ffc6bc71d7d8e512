package com.alvovia.scene;

/**
 * The scene a game runs on; MainGame reads a ScreenResolution through it.
 */
public interface SceneGraph {
}
