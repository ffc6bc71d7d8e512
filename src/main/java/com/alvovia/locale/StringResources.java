/*
 * Wraps the given id-to-text map, kept as passed and not copied, with a language that stays null
 * until setLocale is called.
 */
package com.alvovia.locale;

import com.alvovia.lang.Languages.Language;

import java.util.Map;

/**
 * The texts of one string file, by id, and the language they are in.
 */
public class StringResources {

    private final Map<String, String> strings;
    private Language locale;

    public StringResources(Map<String, String> strings) {
        this.strings = strings;
    }

    /** The text of the id, or null when this file lacks it. */
    public String getString(String id) {
        // A null return is how callers learn that an id is missing.
        return strings.get(id);
    }

    public Language getLocale() {
        return locale;
    }

    public void setLocale(Language locale) {
        this.locale = locale;
    }
}
