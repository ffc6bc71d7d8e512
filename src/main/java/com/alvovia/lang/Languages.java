/*
 * A fixed list of languages, each with a code that Localizer matches against the machine's locale
 * without regard to case, and letters that Localizer.getCharacters appends after printable ASCII.
 */
package com.alvovia.lang;

/**
 * The languages the framework knows, each with its lower-case code (used in string file names)
 * and the letters it needs beyond printable ASCII.
 */
public class Languages {

    public enum Language {
        EN("en", ""),
        RU("ru", "АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯабвгдеёжзийклмнопрстуфхцчшщъыьэюя"),
        IT("it", "ÀÈÉÌÒÙàèéìòù"),
        DE("de", "ÄÖÜäöüß"),
        FR("fr", "ÀÂÇÈÉÊËÎÏÔÙÛÜàâçèéêëîïôùûü"),
        ES("es", "ÁÉÍÑÓÚÜáéíñóúü¡¿");

        /**
         * Lower-case code; BaseConfig.getUpdateDate also uses it as the key into the update dates.
         */
        private final String code;
        private final String letters;

        Language(String code, String letters) {
            this.code = code;
            this.letters = letters;
        }

        public String getCode() {
            return code;
        }

        /** The letters this language adds to printable ASCII. */
        public String getLetters() {
            return letters;
        }
    }
}
