/*
 * A Gson adapter that copies each member of the top-level object into a new map.
 */
package com.alvovia.locale;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a string file, a flat JSON object of id to text, into StringResources.
 */
public class StringResourcesAdapter implements JsonDeserializer<StringResources> {

    @Override
    public StringResources deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Map<String, String> strings = new HashMap<String, String>();
        // A top-level value that is not an object makes getAsJsonObject throw, and a member whose
        // value is a nested object fails in getAsString.
        for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
            strings.put(e.getKey(), e.getValue().getAsString());
        }
        // The language is left unset; the caller assigns it.
        return new StringResources(strings);
    }
}
