/*
 * Lists recording input sources and parses names into them. Parse failures print a stack trace and
 * yield either null or UNKNOWN.
 */
package com.pribenix.upnp.service.recordermanagement.model;

public enum RecordInput {
    UNKNOWN,
    MIC,
    LINE,
    AES3,
    MIC2,
    LINE2;

    /**
     * Gives null for null, mismatched case, an unlisted name, or "UNKNOWN". For example, "line2"
     * returns null, while "LINE2" returns LINE2.
     */
    public static RecordInput valueOrNullOf(String value) {
        RecordInput v = null;
        try {
            v = RecordInput.valueOf(value);
            if (v == RecordInput.UNKNOWN) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    /**
     * Exceptions from valueOf, including null input, are caught, so the result is always a
     * constant.
     */
    public static RecordInput valueOrUnknownOf(String value) {
        RecordInput v = null;
        try {
            v = RecordInput.valueOf(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (v == null) {
            v = RecordInput.UNKNOWN;
        }
        return v;
    }
}
