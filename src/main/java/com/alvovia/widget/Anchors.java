/*
 * Only the widget package can add points, while any caller can read them. Readers get copies, so
 * changing a returned vector leaves the stored point as it was.
 */
package com.alvovia.widget;

import com.badlogic.gdx.math.Vector2;

import java.util.HashMap;
import java.util.Map;

/**
 * Named points that layouts carry (such as the corners of a scroll area), in the loaded layout's
 * top-down units. A layout loaded later replaces points of the same name.
 */
public class Anchors {

    private final Map<String, Vector2> points = new HashMap<String, Vector2>();

    void put(String name, float x, float y) {
        points.put(name, new Vector2(x, y));
    }

    /** A copy of the named point; null when no loaded layout has it. */
    public Vector2 getAnchor(String name) {
        Vector2 p = points.get(name);
        return p == null ? null : new Vector2(p);
    }
}
