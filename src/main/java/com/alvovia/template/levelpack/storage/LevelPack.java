/*
 * A pack's identity is its id alone: it is set once at construction, and toString returns it, so a
 * pack prints as its id.
 */
package com.alvovia.template.levelpack.storage;

/**
 * A level pack as listed by the config; its levels live in the pack's folder named by the id.
 */
public class LevelPack {
    private final String id;

    public LevelPack(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return id;
    }
}
