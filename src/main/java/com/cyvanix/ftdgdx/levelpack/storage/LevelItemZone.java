/*
 * Only reads its values: with no setters or constructor, x, y and r stay 0 unless deserialization
 * fills the private fields.
 */
package com.cyvanix.ftdgdx.levelpack.storage;

import com.alvovia.IMarkerGsonSerializable;

/**
 * A circle around a difference, in bg-image pixels (y from the top); a tap within r of the centre
 * hits it.
 */
public class LevelItemZone implements IMarkerGsonSerializable {
    private int x;
    private int y;
    private int r;

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getR() {
        return r;
    }

    @Override
    public String toString() {
        return "LevelItemZone{x=" + x + ", y=" + y + ", r=" + r + '}';
    }
}
