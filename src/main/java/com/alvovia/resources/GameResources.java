/*
 * Implementations hold the resources themselves; the interface only marks where their lifetime
 * starts and ends.
 */
package com.alvovia.resources;

/**
 * Resources a BaseGame prepares on create and disposes with itself.
 */
public interface GameResources {
    void prepare();

    void dispose();
}
