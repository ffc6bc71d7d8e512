package com.alvovia;

/**
 * Marks the classes that are stored as JSON through Gson; their fields are the stored form.
 */
public interface IMarkerGsonSerializable {
}
