/*
 * Mutable statics read at use time, for example by WidgetFactory.load as the minimum root size.
 */
package com.alvovia.util;

/**
 * World size of the screens in design units, and the gap kept between two sliding screens.
 */
public class Dimens {
    public static float width = 800;
    public static float height = 480;
    public static float gap = 10;
}
