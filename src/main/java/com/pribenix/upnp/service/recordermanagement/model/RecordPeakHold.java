/*
 * Lists peak-hold modes and parses their names. A name that matches no constant prints a stack
 * trace and gives null or UNKNOWN.
 */
package com.pribenix.upnp.service.recordermanagement.model;

public enum RecordPeakHold {
    UNKNOWN,
    AUTO,
    MANUAL;

    /**
     * Returns null both for parse failures and for the valid name "UNKNOWN", so callers cannot
     * tell the two apart.
     */
    public static RecordPeakHold valueOrNullOf(String value) {
        RecordPeakHold v = null;
        try {
            v = RecordPeakHold.valueOf(value);
            if (v == RecordPeakHold.UNKNOWN) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    /**
     * The null check after the catch turns every failure into UNKNOWN, so callers can skip null
     * checks.
     */
    public static RecordPeakHold valueOrUnknownOf(String value) {
        RecordPeakHold v = null;
        try {
            v = RecordPeakHold.valueOf(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (v == null) {
            v = RecordPeakHold.UNKNOWN;
        }
        return v;
    }
}
