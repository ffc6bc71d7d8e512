package anim.engine;

/**
 * Global settings of the animation engine.
 */
public class AnimEngine {
    private static int limit;

    /** Sets the largest number of animations that run at once. */
    public static void setLimit(int max) {
        limit = max;
    }
}
