/*
 * Initialises the game's Resources singleton at one screen resolution and passes it to the
 * Localizer as three of its collaborators, then steps through every Language. For each language,
 * promo content must resolve to RU for Russian and to EN for all others, whether or not a default
 * is asked for. Text content follows whichever language was set.
 */
package com.alvovia.locale;

import com.alvovia.lang.Languages.Language;
import com.alvovia.testutil.GdxTestApp;
import com.cyvanix.ftdgdx.GameConstants.ScreenResolution;
import com.cyvanix.ftdgdx.Resources;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The game's Resources as the Localizer's languages, as MainGame joins them. */
public class ResourcesLocaleTest {

    @Test
    public void promoIsShownInEnglishAndRussianOnly() {
        GdxTestApp.run(() -> {
            Resources.init(ScreenResolution.WVGA_800x480, null);
            Resources res = Resources.getInstance();
            Localizer localizer = new Localizer(res, res, null, res, "!missed_text!");
            for (Language language : Language.values()) {
                localizer.setLocale(language);
                Language promo = language == Language.RU ? Language.RU : Language.EN;
                assertEquals(promo, localizer.getLocaleOrDefault(LocaleProvider.ContentType.PROMO, Language.EN));
                assertEquals(promo, localizer.getLocale(LocaleProvider.ContentType.PROMO));
                assertEquals(language, localizer.getLocale(LocaleProvider.ContentType.TEXT));
            }
            res.dispose();
        });
    }
}
