/*
 * Holds one item's position, mark type and zones, which have getters only. It also has two
 * transient runtime fields, its index and found flag, that init sets together.
 */
package com.cyvanix.ftdgdx.levelpack.storage;

import com.alvovia.IMarkerGsonSerializable;

import java.util.List;

public class LevelItem implements IMarkerGsonSerializable {
    private int x;
    private int y;
    private int markType;
    private List<LevelItemZone> zones;
    /**
     * Transient, so serializers that honor the modifier leave found and idx out of the saved form,
     * and they must be set by init or setFound after loading. toString prints found but not idx.
     */
    private transient boolean found;
    private transient int idx;

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getMarkType() {
        return markType;
    }

    public List<LevelItemZone> getZones() {
        return zones;
    }

    public boolean isFound() {
        return found;
    }

    public void setFound(boolean found) {
        this.found = found;
    }

    public int getIdx() {
        return idx;
    }

    public void init(int idx, boolean found) {
        this.idx = idx;
        this.found = found;
    }

    @Override
    public String toString() {
        return "LevelItem{" +
                "x=" + x +
                ", y=" + y +
                ", markType=" + markType +
                ", zones=" + zones +
                ", found=" + found +
                '}';
    }
}
