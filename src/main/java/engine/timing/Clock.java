package engine.timing;

/**
 * Game time, advanced by the fixed updates of the screen manager.
 */
public class Clock {
    private float time;

    public void update(float delta) {
        time += delta;
    }
}
