/*
 * A stateless bridge: each call forwards to the target, so one instance serves every Tweenable and
 * leaves the meaning of each tween type to the target.
 */
package com.alvovia.util;

import aurelienribon.tweenengine.TweenAccessor;

/**
 * Tween engine accessor for every Tweenable.
 */
public class TweenableAccessor implements TweenAccessor<Tweenable> {
    @Override
    public int getValues(Tweenable target, int tweenType, float[] returnValues) {
        return target.getValues(tweenType, returnValues);
    }

    @Override
    public void setValues(Tweenable target, int tweenType, float[] newValues) {
        target.setValues(tweenType, newValues);
    }
}
