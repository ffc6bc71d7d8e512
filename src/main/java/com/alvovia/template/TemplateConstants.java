/*
 * Only DownloadType lives here, with a single value.
 */
package com.alvovia.template;

/**
 * Template constants; DownloadType is how a game's level packs are downloaded (its getType() is
 * the type string stored in the game data).
 */
public class TemplateConstants {
    public enum DownloadType {
        /**
         * getType returns "files" for this value; nothing here turns a stored string back into the
         * enum.
         */
        FILES("files");

        private final String type;

        DownloadType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}
