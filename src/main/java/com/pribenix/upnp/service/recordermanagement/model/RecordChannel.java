/*
 * Lists recording channel modes and turns text into a constant in one of two ways. Each way prints
 * a stack trace when the text fails to match a name exactly.
 */
package com.pribenix.upnp.service.recordermanagement.model;

public enum RecordChannel {
    UNKNOWN,
    STEREO,
    MONO;

    /**
     * Returns null for null input, for unmatched text, and for the name "UNKNOWN". For example,
     * "mono" fails because the match is case-sensitive.
     */
    public static RecordChannel valueOrNullOf(String value) {
        RecordChannel v = null;
        try {
            v = RecordChannel.valueOf(value);
            if (v == RecordChannel.UNKNOWN) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    /**
     * Never returns null. Any failure, including null input, falls back to UNKNOWN.
     */
    public static RecordChannel valueOrUnknownOf(String value) {
        RecordChannel v = null;
        try {
            v = RecordChannel.valueOf(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (v == null) {
            v = RecordChannel.UNKNOWN;
        }
        return v;
    }
}
