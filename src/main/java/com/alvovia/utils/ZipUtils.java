/*
 * Works entirely in memory, and try-with-resources closes the stream whether or not reading
 * succeeds.
 */
package com.alvovia.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.ZipInputStream;

/**
 * Zip helpers.
 */
public final class ZipUtils {
    private ZipUtils() {
    }

    /** The content of the zip's first entry. */
    public static byte[] unzip(byte[] zip) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            if (in.getNextEntry() == null) {
                throw new IOException("empty zip");
            }
            // Reads to the end of the current entry only, so any later entries are ignored.
            return in.readAllBytes();
        }
    }
}
