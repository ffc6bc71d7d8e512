package com.alvovia.locale;

import com.alvovia.lang.Languages.Language;
import com.alvovia.layout.LayoutConfig;
import com.alvovia.testutil.GdxTestApp;
import com.alvovia.widget.Widget;
import com.alvovia.widget.WidgetFactory;
import com.cyvanix.ftdgdx.GameConstants.ScreenResolution;
import com.cyvanix.ftdgdx.Resources;
import com.cyvanix.ftdgdx.ScreenMetrics;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The game's Resources as the Localizer's languages and strings, as MainGame joins them. */
public class LocalizeLayoutTest {

    private static Resources init() {
        ScreenMetrics.setup(ScreenResolution.WVGA_800x480, 800, 480, false, 1);
        Resources.init(ScreenResolution.WVGA_800x480, null);
        Resources res = Resources.getInstance();
        while (!res.updateScreenAssets()) {
            Thread.yield();
        }
        LayoutConfig.apply(res, ScreenResolution.WVGA_800x480);
        return res;
    }

    private static String text(Widget root, String label) {
        return ((com.badlogic.gdx.scenes.scene2d.ui.Label) root.getLabel(label).getActor()).getText().toString();
    }

    /** A language button's steps (MenuScreen.buildLanguageButtons): set it, load its strings, relabel. */
    @Test
    public void choosingEachLanguageRelocalizesTheLayoutsLabels() {
        String[] expected = {"Language Sound", "Язык Звук", "Lingua Suono", "Sprache Ton", "Langue Son", "Idioma Sonido"};
        GdxTestApp.run(() -> {
            Resources res = init();
            Localizer localizer = new Localizer(res, res, () -> "ru", res, "!missed_text!");
            assertEquals(Language.RU, localizer.getLocale(LocaleProvider.ContentType.COMMON));
            res.loadStringResources(localizer.getLocale(LocaleProvider.ContentType.TEXT));
            Widget root = WidgetFactory.load("settings_screen", 0, 0);
            localizer.translate(root);
            assertEquals("Язык", text(root, "language_label_txt"));
            for (Language language : Language.values()) {
                localizer.setLocale(language);
                res.loadStringResources(localizer.getLocale(LocaleProvider.ContentType.TEXT));
                localizer.translate(root);
                assertEquals(expected[language.ordinal()], text(root, "language_label_txt") + " " + text(root, "sound_label_txt"));
            }
            res.dispose();
        });
    }

    @Test
    public void promoIsShownInEnglishAndRussianOnlyAndAnUnknownKeyShowsTheMarker() {
        GdxTestApp.run(() -> {
            Resources res = init();
            Localizer localizer = new Localizer(res, res, null, res, "!missed_text!");
            for (Language language : Language.values()) {
                localizer.setLocale(language);
                Language promo = language == Language.RU ? Language.RU : Language.EN;
                assertEquals(promo, localizer.getLocaleOrDefault(LocaleProvider.ContentType.PROMO, Language.EN));
                assertEquals(promo, localizer.getLocale(LocaleProvider.ContentType.PROMO));
                assertEquals(language, localizer.getLocale(LocaleProvider.ContentType.TEXT));
            }
            res.loadStringResources(Language.DE);
            assertEquals("!missed_text!", localizer.get("no_such_key"));
            res.dispose();
        });
    }
}
