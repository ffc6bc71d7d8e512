/*
 * Reads and writes whole JSON files in the libGDX local store, one file per file name, each
 * holding several objects by key, such as {"progress": {...}, "settings": {...}}. load fills an
 * existing object in place. save rereads the file and rewrites it with one member replaced, so the
 * other keys survive. Both catch every exception, log it and answer false.
 */
package com.alvovia.persistent;

import com.alvovia.log.Logger;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Keeps stored objects as JSON in the libGDX local files: each file is a JSON object whose members
 * are the objects' keys.
 */
public class Storage {
    private final Gson gson = new Gson();

    /**
     * Fills the wrapped object from its file. With nothing stored it gets its defaults; false when
     * the stored data cannot be read (the object then has its defaults too).
     */
    public boolean load(STOWrapper<? extends IStorageObject> wrapper) {
        final IStorageObject sto = wrapper.getSto();
        try {
            JsonObject root = readRoot(sto.getFileName());
            JsonElement element = root.get(sto.getKey());
            // A missing key means a first start: the object gets its defaults, and the result is
            // true because nothing failed.
            if (element == null) {
                sto.initDefault();
                return true;
            }
            // The instance creator hands Gson the existing object. Fields present in the JSON
            // overwrite its fields, fields absent from the JSON keep their values, and the
            // wrapper's reference stays valid.
            Gson filler = new GsonBuilder()
                    .registerTypeAdapter(sto.getClass(), (InstanceCreator<Object>) type -> sto)
                    .create();
            filler.fromJson(element, sto.getClass());
            // An upgraded object is written back at once, so the next load reads the new form.
            if (sto.checkForUpgrade()) {
                save(wrapper, true);
            }
            return true;
        } catch (Exception e) {
            Logger.getInstance().error("Storage: cannot load " + wrapper, e);
            // The defaults go over whatever was partly filled before the failure.
            sto.initDefault();
            return false;
        }
    }

    /**
     * Writes the object under its key, keeping the file's other objects; the file is written at
     * once whatever the flag says.
     */
    public boolean save(STOWrapper<? extends IStorageObject> wrapper, boolean flush) {
        IStorageObject sto = wrapper.getSto();
        try {
            // An unreadable file throws here before anything is written, so a damaged file is left
            // as it is.
            JsonObject root = readRoot(sto.getFileName());
            // toJsonTree leaves out transient fields, so the file name and key are not stored
            // inside the value.
            root.add(sto.getKey(), gson.toJsonTree(sto));
            Gdx.files.local(sto.getFileName()).writeString(gson.toJson(root), false, "UTF-8");
            return true;
        } catch (Exception e) {
            Logger.getInstance().error("Storage: cannot save " + wrapper, e);
            return false;
        }
    }

    private JsonObject readRoot(String fileName) {
        FileHandle file = Gdx.files.local(fileName);
        if (!file.exists()) {
            // A missing file reads as an empty object, so the first save creates the file.
            return new JsonObject();
        }
        // A root that is not an object makes getAsJsonObject throw; load and save catch this.
        return JsonParser.parseString(file.readString("UTF-8")).getAsJsonObject();
    }
}
