/*
 * The single source of the locale that ad locale filters compare against.
 */
package com.alvovia.common.locale;

/**
 * Gives the locale that ad texts and locale filters are chosen by (lower case, e.g. "en").
 */
public interface LocaleInfo {
    String getLocale();
}
