/*
 * Storage calls initDefault when nothing readable is stored, and checkForUpgrade after each
 * successful fill.
 */
package com.alvovia.persistent;

/**
 * An object that Storage keeps as JSON under its key in its file.
 */
public interface IStorageObject {
    String getFileName();

    String getKey();

    /** Called after a load; true when the loaded data was changed and must be saved again. */
    boolean checkForUpgrade();

    /** Sets the values of a first start, when nothing is stored yet. */
    void initDefault();
}
