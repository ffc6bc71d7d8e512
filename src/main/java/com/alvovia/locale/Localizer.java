/*
 * Holds the chosen language and answers text lookups through the string provider. The constructor
 * picks the language once, and setLocale can change it later. The chosen language only affects the
 * language queries: texts always come from the same provider, and the language appears only in the
 * missing-key log line. getLocale resolves a content type through the chosen language, then its
 * fallback, then the type's default; pickText and BaseConfig.getUpdateDate build on it.
 */
package com.alvovia.locale;

import com.alvovia.common.locale.LocaleInfo;
import com.alvovia.common.strings.StringProvider;
import com.alvovia.lang.Languages.Language;
import com.alvovia.log.Logger;
import com.alvovia.ui.FontProvider;
import com.alvovia.widget.Label;
import com.alvovia.widget.Widget;

import java.util.Map;

/**
 * The game's language: which one is chosen (first the machine's own where it is supported), which
 * one each kind of content is shown in, and the texts by key, plain, formatted or put into the
 * labels of a layout. The fonts are the layouts' own, so the font provider is not kept.
 */
public class Localizer {

    private final LocaleProvider localeProvider;
    private final StringProvider strings;
    private final String missingText;
    private Language locale;

    public Localizer(LocaleProvider localeProvider, StringProvider strings, LocaleInfo machineLocale, FontProvider fonts, String missingText) {
        this.localeProvider = localeProvider;
        this.strings = strings;
        this.missingText = missingText;
        // Starting from COMMON's default means an absent or unmatched machine locale still leaves
        // a language chosen.
        locale = localeProvider.getDefaultLocale(LocaleProvider.ContentType.COMMON);
        // A null LocaleInfo gives a null code, which matches no language because
        // equalsIgnoreCase(null) is false.
        String code = machineLocale == null ? null : machineLocale.getLocale();
        for (Language language : Language.values()) {
            // The code must equal a language code apart from case: "RU" picks RU when COMMON has
            // it, but a form such as "en_US" matches nothing and keeps the default.
            if (language.getCode().equalsIgnoreCase(code)
                    && localeProvider.isLocaleSupported(LocaleProvider.ContentType.COMMON, language)) {
                locale = language;
            }
        }
    }

    /** The text of the key; the missing-text marker when no string file holds it. */
    public String get(String key) {
        String text = strings.getString(key);
        if (text == null) {
            Logger.getInstance().error("Localizer: missed text key:" + key + " locale:" + locale);
            // Callers get the marker instead of null, so format and translate never work on a null
            // text.
            return missingText;
        }
        return text;
    }

    /** The text of the key with its %d-style placeholders filled from args. */
    public String format(String key, Object... args) {
        // A missing key formats the marker itself; too few or mismatched args make String.format
        // throw, and extra args are ignored.
        return String.format(get(key), args);
    }

    /** Sets the text of every label under root (root included) that names a key. */
    public void translate(Widget root) {
        // Labels without a key keep their text; the walk is depth first and goes into every child
        // whether or not the parent was a label.
        if (root instanceof Label && ((Label) root).getKey() != null) {
            ((Label) root).setText(get(((Label) root).getKey()));
        }
        for (int i = 0; i < root.getChildCount(); i++) {
            translate(root.getChild(i));
        }
    }

    public void setLocale(Language locale) {
        this.locale = locale;
    }

    /**
     * The language content of this type is shown in: the chosen one where that content exists in
     * it, else its fallback language, else the type's default.
     */
    public Language getLocale(LocaleProvider.ContentType type) {
        if (localeProvider.isLocaleSupported(type, locale)) {
            return locale;
        }
        // Only one fallback step: with IT chosen, MOVIE lacking IT and IT mapped to EN, MOVIE
        // content is EN if MOVIE has EN, else MOVIE's default.
        Language fallback = localeProvider.getFallbackLocales().get(locale);
        if (fallback != null && localeProvider.isLocaleSupported(type, fallback)) {
            return fallback;
        }
        return localeProvider.getDefaultLocale(type);
    }

    /** The chosen language where content of this type exists in it, else defaultLocale. */
    public Language getLocaleOrDefault(LocaleProvider.ContentType type, Language defaultLocale) {
        // Unlike getLocale, there is no fallback step here.
        return localeProvider.isLocaleSupported(type, locale) ? locale : defaultLocale;
    }

    /** The promo text of a per-language map in the promo language, else in the default one. */
    public String pickText(Map<Language, String> texts) {
        String text = texts.get(getLocale(LocaleProvider.ContentType.PROMO));
        // Null when the map holds neither language.
        return text != null ? text : texts.get(localeProvider.getDefaultLocale(LocaleProvider.ContentType.PROMO));
    }

    /** Printable ASCII, the copyright sign and the letters of every language this content exists in. */
    public String getCharacters(LocaleProvider.ContentType type) {
        StringBuilder chars = new StringBuilder("©");
        // Adds the 95 characters from space through tilde; the char loop ends once c passes '~'.
        for (char c = ' '; c <= '~'; c++) {
            chars.append(c);
        }
        for (Language language : Language.values()) {
            if (localeProvider.isLocaleSupported(type, language)) {
                for (char c : language.getLetters().toCharArray()) {
                    if (chars.indexOf(String.valueOf(c)) < 0) {
                        chars.append(c);
                    }
                }
            }
        }
        return chars.toString();
    }

    public LocaleProvider getLocaleProvider() {
        return localeProvider;
    }
}
