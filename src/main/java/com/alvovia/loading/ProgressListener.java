/*
 * Stores the latest fraction of work done.
 */
package com.alvovia.loading;

/**
 * Keeps the progress of a loading job, from 0 to 1.
 */
public class ProgressListener {
    private float progress;

    public void onProgress(int done, int total) {
        // A total of 0 counts as done (1); 3 of 4 gives 0.75.
        progress = total == 0 ? 1f : (float) done / total;
    }

    public float getProgress() {
        return progress;
    }
}
