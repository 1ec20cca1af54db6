/*
 * Holds app-wide constants: a UI test switch and a string key for each recorder setting, such as
 * input, format, channel and monitoring.
 */
package com.pribenix.akrecordercontrol.utils;

public class Constants
{
	/**
	 * A compile-time constant, so code that checks it can be left out when it is false.
	 */
	public static final boolean UI_TEST = false;
	
	/**
	 * Each key is a distinct lowercase string, and two settings never share a key.
	 */
	public static final String PREF_KEY_REC_STORAGE = "rec_storage";
	public static final String PREF_KEY_INPUT = "input";
	public static final String PREF_KEY_FORMAT = "format";
	public static final String PREF_KEY_AES3_FORMAT = "aes3_format";
	public static final String PREF_KEY_CHANNEL = "channel";
	public static final String PREF_KEY_PHANTOM_POWER = "phantom_power";
	public static final String PREF_KEY_LOW_CUT_FILTER = "low_cut_filter";
	public static final String PREF_KEY_LIMITER = "limiter";
	public static final String PREF_KEY_PEAK_HOLD = "peak_hold";
	public static final String PREF_KEY_PRE_RECORDING = "pre_recording";
	public static final String PREF_KEY_AUTO_HOLD = "auto_hold";
	public static final String PREF_KEY_MONITORING = "monitoring";
}
