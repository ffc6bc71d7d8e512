/*
 * Localizer asks it, per content type, whether a language exists and which language to fall back
 * to; Localizer takes only one fallback step, never a chain.
 */
package com.alvovia.locale;

import com.alvovia.lang.Languages.Language;

import java.util.Map;

/**
 * Tells which languages each kind of content exists in, and what to use where one is missing.
 */
public interface LocaleProvider {

    /** The kinds of content that are localized separately. */
    enum ContentType {
        COMMON, RESOURCE, TEXT, PROMO, MOVIE
    }

    /**
     * The last resort in Localizer.getLocale; the COMMON default is also the language Localizer
     * starts from.
     */
    Language getDefaultLocale(ContentType type);

    boolean isLocaleSupported(ContentType type, Language locale);

    /** The position of each language in the language lists (0 = first). */
    Map<Language, Integer> getLocaleIndices();

    /** The language to use instead of a key language where content for it is missing. */
    Map<Language, Language> getFallbackLocales();
}
