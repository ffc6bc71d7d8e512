/*
 * Carries the file and key that Storage reads through getFileName and getKey; because they are
 * transient, Gson neither writes them nor overwrites them on load.
 */
package com.alvovia.persistent;

/**
 * Base of the stored objects: the file and key are where Storage keeps it, and are not stored.
 */
public abstract class DefaultSTO implements IStorageObject {
    private transient String fileName;
    private transient String key;

    public DefaultSTO() {
    }

    public DefaultSTO(String fileName, String key) {
        this.fileName = fileName;
        this.key = key;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public String getKey() {
        return key;
    }
}
