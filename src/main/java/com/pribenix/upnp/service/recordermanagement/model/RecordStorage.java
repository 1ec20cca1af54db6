/*
 * Lists storage targets for recordings and parses their names. A failure prints a stack trace and
 * gives either null or UNKNOWN.
 */
package com.pribenix.upnp.service.recordermanagement.model;

public enum RecordStorage {
    UNKNOWN,
    INTERNAL,
    SDCARD;

    /**
     * Yields null for null input, a case mismatch such as "sdcard", or "UNKNOWN".
     */
    public static  RecordStorage valueOrNullOf(String value) {
        RecordStorage v = null;
        try {
            v = RecordStorage.valueOf(value);
            if (v == RecordStorage.UNKNOWN) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    /**
     * Always returns a constant, using UNKNOWN whenever valueOf throws.
     */
    public static  RecordStorage valueOrUnknownOf(String value) {
        RecordStorage v = null;
        try {
            v = RecordStorage.valueOf(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (v == null) {
            v = RecordStorage.UNKNOWN;
        }
        return v;
    }
}
