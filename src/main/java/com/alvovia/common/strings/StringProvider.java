package com.alvovia.common.strings;

/**
 * Gives the text of a string id in the current language.
 */
public interface StringProvider {

    /** The text of the id, or null when no string file holds it. */
    String getString(String id);
}
