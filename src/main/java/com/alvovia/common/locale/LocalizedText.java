/*
 * Looks up a text by an exact locale key and falls back to a default. For example, {"en":"Hi"}
 * asked with "de" gives the default, and so does a null map or a null locale.
 */
package com.alvovia.common.locale;

import java.util.Map;

/**
 * Picks a text from per-locale server data.
 */
public final class LocalizedText {
    private LocalizedText() {
    }

    /** The entry for locale, else defaultText (either may be null). */
    public static String localize(String locale, Map<String, String> texts, String defaultText) {
        String text = texts == null || locale == null ? null : texts.get(locale);
        return text != null ? text : defaultText;
    }
}
