/*
 * Lights the first N stars of a stars widget, looking each child up by its name.
 */
package com.alvovia.template;

import com.alvovia.widget.Widget;

/**
 * Shows a star count on a stars widget whose children star_1..star_N have an off (0) and an on (1)
 * state.
 */
public class StarsHelper {
    public static void setStars(Widget starsWidget, int stars) {
        // The loop runs over the child count but fetches by name, so children that are not stars
        // only widen the range and missing names are skipped; with three stars and stars=2, star_1
        // and star_2 get state 1 and star_3 gets 0.
        for (int i = 1; i <= starsWidget.getChildCount(); i++) {
            Widget star = starsWidget.getWidget("star_" + i);
            if (star != null) {
                star.setState(i <= stars ? 1 : 0);
            }
        }
    }
}
