package com.alvovia.template;

/**
 * Template constants; a_2 is how a game's level packs are downloaded (its a() is the type string
 * stored in the game data).
 */
public class d {
    public enum a_2 {
        FILES("files");

        private final String type;

        a_2(String type) {
            this.type = type;
        }

        public String a() {
            return type;
        }
    }
}
