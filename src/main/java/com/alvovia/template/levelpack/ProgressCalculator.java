/*
 * Both methods read the same per-level list, and computeTotals answers with a two-element array
 * that holds the found count first.
 */
package com.alvovia.template.levelpack;

import java.util.List;

/**
 * Sums the saved progress of a pack's levels.
 */
public interface ProgressCalculator<T> {
    float computeProgress(List<T> progress);

    /**
     * {found, max}.
     */
    int[] computeTotals(List<T> progress);
}
