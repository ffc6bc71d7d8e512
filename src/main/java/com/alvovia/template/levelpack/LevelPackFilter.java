/*
 * Generic over both the filter type and the pack type, so each game supplies its own pair.
 */
package com.alvovia.template.levelpack;

import java.util.List;

/**
 * Picks the packs that pass a filter.
 */
public interface LevelPackFilter<F extends LevelFilter, P> {
    List<P> filterPacks(F filter, List<P> packs);
}
