/*
 * Builds Localizers straight from the JSON string files under /data/xml/locale, parsed with Gson
 * and StringResourcesAdapter, and checks their text for every Language. LOCALES supports every
 * language, with English as default and no fallbacks, so each result depends only on the loaded
 * file and the machine language code passed in. The tests cover numbers in formatted keys, key
 * parity between the default file and each translation, the missing-key marker, and the starting
 * language for an unknown or null machine code.
 */
package com.alvovia.locale;

import com.alvovia.lang.Languages.Language;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import org.junit.Test;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Localizer over the string files alone (every language supported). */
public class LocalizerTest {

    /**
     * Reads strings-<code>.json from the classpath; if the file is absent the stream is null and
     * the InputStreamReader constructor throws.
     */
    static StringResources load(String code) {
        return new GsonBuilder().registerTypeAdapter(StringResources.class, new StringResourcesAdapter()).create()
                .fromJson(new InputStreamReader(LocalizerTest.class.getResourceAsStream("/data/xml/locale/strings-" + code + ".json"),
                        StandardCharsets.UTF_8), StringResources.class);
    }

    /** Every language supported, English by default, no fallbacks: the string files alone decide. */
    static final LocaleProvider LOCALES = new LocaleProvider() {
        public Language getDefaultLocale(ContentType type) {
            return Language.EN;
        }

        public boolean isLocaleSupported(ContentType type, Language locale) {
            return true;
        }

        public Map<Language, Integer> getLocaleIndices() {
            return null;
        }

        public Map<Language, Language> getFallbackLocales() {
            return java.util.Collections.emptyMap();
        }
    };

    private static Localizer localizer(StringResources strings, String machine) {
        // The machine language code is supplied lazily, and the last argument is the text that
        // format returns for a key it cannot find.
        return new Localizer(LOCALES, strings::getString, () -> machine, null, "!missed_text!");
    }

    @Test
    public void formattedKeysGiveTheNumbersInEveryLanguage() {
        StringResources defaults = load("default");
        for (Language language : Language.values()) {
            // English reads the default file, and every other language reads its own
            // strings-<code> file.
            StringResources strings = language == Language.EN ? defaults : load(language.getCode());
            Localizer localizer = localizer(strings, language.getCode());
            assertEquals(language, localizer.getLocale(LocaleProvider.ContentType.TEXT));
            assertTrue(localizer.format("received_the_award_count", 50).contains("50"));
            assertTrue(localizer.format("ads_off_for_power", 950).contains("950"));
            for (String key : new String[]{"level_complete_desc_not_finished", "pack_complete_desc_not_all_stars"}) {
                String text = localizer.format(key, 3, 7);
                // The pattern requires 3 to come before 7, with non-digits between and around
                // them, so a translation may neither swap the two numbers nor join them into one.
                assertTrue(text, text.matches("\\D*3\\D+7\\D*"));
            }
        }
        assertEquals("You received 50 power!", localizer(defaults, "en").format("received_the_award_count", 50));
    }

    private static Set<String> keys(String code) {
        return JsonParser.parseReader(new InputStreamReader(LocalizerTest.class.getResourceAsStream("/data/xml/locale/strings-" + code + ".json"),
                StandardCharsets.UTF_8)).getAsJsonObject().keySet();
    }

    @Test
    public void everyLanguageHasEveryKeyAndAMissingKeyShowsTheMarker() throws Exception {
        Set<String> keys = keys("default");
        // The value of every R.string constant must be a key of the default file.
        for (java.lang.reflect.Field f : com.alvovia.R.string.class.getFields()) {
            assertTrue(f.getName(), keys.contains(f.get(null)));
        }
        // Each language from RU through ES, in enum order, must have exactly the default file's
        // key set, with none missing and none extra.
        for (Language language : EnumSet.range(Language.RU, Language.ES)) {
            assertEquals(language.name(), keys, keys(language.getCode()));
        }
        assertEquals("!missed_text!", localizer(load("default"), "en").format("no_such_key", 1));
    }

    @Test
    public void anUnknownMachineLanguageStartsWithTheDefault() {
        // ja matches no Language, and null gives no code at all; both cases start in the default,
        // EN.
        assertEquals(Language.EN, localizer(load("default"), "ja").getLocale(LocaleProvider.ContentType.COMMON));
        assertEquals(Language.EN, localizer(load("default"), null).getLocale(LocaleProvider.ContentType.COMMON));
    }
}
