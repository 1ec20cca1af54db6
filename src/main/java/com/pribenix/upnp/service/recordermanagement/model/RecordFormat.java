/*
 * Lists recording file formats and converts strings to them. Unmatched text is either mapped to
 * null or to UNKNOWN, and a stack trace is printed in both cases.
 */
package com.pribenix.upnp.service.recordermanagement.model;

public enum RecordFormat {
    UNKNOWN,
    WAV,
    FLAC,
    DSD;

    /**
     * Treats the literal "UNKNOWN" like a failure and returns null. A null value or a name such as
     * "wav" in another case also gives null.
     */
    public static RecordFormat valueOrNullOf(String value) {
        RecordFormat v = null;
        try {
            v = RecordFormat.valueOf(value);
            if (v == RecordFormat.UNKNOWN) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    /**
     * Catches the exception from valueOf, so a bad name like "MP3" yields UNKNOWN.
     */
    public static RecordFormat valueOrUnknownOf(String value) {
        RecordFormat v = null;
        try {
            v = RecordFormat.valueOf(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (v == null) {
            v = RecordFormat.UNKNOWN;
        }
        return v;
    }
}
