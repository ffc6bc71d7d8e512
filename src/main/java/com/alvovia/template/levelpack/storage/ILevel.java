/*
 * A read-only view of a level that exposes only its bg and diff strings.
 */
package com.alvovia.template.levelpack.storage;

/**
 * One level of a pack as read from the pack's levels file.
 */
public interface ILevel {
    String getBg();

    String getDiff();
}
