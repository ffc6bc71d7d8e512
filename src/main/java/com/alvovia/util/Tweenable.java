/*
 * Values travel through float arrays per tween type: getValues fills them and setValues reads them
 * back.
 */
package com.alvovia.util;

/**
 * An object whose values the tween engine animates through TweenableAccessor.
 */
public interface Tweenable {
    /** Writes the values of the given tween type into values; returns how many were written. */
    int getValues(int tweenType, float[] values);

    /**
     * Reads back the same number and order of values that getValues writes for the type.
     */
    void setValues(int tweenType, float[] values);
}
