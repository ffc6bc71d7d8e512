/*
 * Supplies promo ids, titles and the title source used for reward logging.
 */
package com.alvovia.game;

import java.util.Set;

public interface PromoSource {
    public String getPromoTitle(String id);
    public String getPromoTitleSource();
    public Set<String> getPromoKeys();
}
