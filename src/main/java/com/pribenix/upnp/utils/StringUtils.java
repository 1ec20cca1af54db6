/*
 * Static string helpers: a numeric-pattern check, case-insensitive prefix and suffix tests in the
 * default locale, clock-style formatting of a second count, and formatting of today's date shifted
 * by a number of days.
 */
package com.pribenix.upnp.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class StringUtils {
	/**
	 * Every part of the pattern is optional, so "", "+" and ".5" match, while "1." and "1e5" do
	 * not.
	 */
	public static final String REGEXP_NUMERIC = "[+-]?\\d*(\\.\\d+)?";
	
	/**
	 * matches() needs the whole string to fit the pattern, and a null string throws
	 * NullPointerException.
	 */
	public static boolean isNumeric(final String string) {
		return string.matches(REGEXP_NUMERIC);
	}
	
	/**
	 * Lowercases both sides with the default locale, so the result can depend on the device
	 * language.
	 */
	public static boolean startWithIgnoreCase(final String string, final String prefix) {
		final Locale locale = Locale.getDefault();
		return string.toLowerCase(locale).startsWith(prefix.toLowerCase(locale));
	}
	
	public static boolean startWithIgnoreCase(final String string, final String prefix, final int offset) {
		final Locale locale = Locale.getDefault();
		return string.toLowerCase(locale).startsWith(prefix.toLowerCase(locale), offset);
	}
	
	public static boolean endWithIgnoreCase(final String string, final String suffix) {
		final Locale locale = Locale.getDefault();
		return string.toLowerCase(locale).endsWith(suffix.toLowerCase(locale));
	}
	
	/**
	 * 3725 gives hours 1, minutes 2, seconds 5, so "01:02:05". 125 has no hour part and gives
	 * "02:05". Hours are not capped, so 360000 gives "100:00:00".
	 */
	public static String toTimeString(final long totalSeconds) {
		final long hours = (totalSeconds / 3600);
		final long minutes = ((totalSeconds % 3600) / 60);
		final long seconds = ((totalSeconds % 3600) % 60);
		
		final StringBuilder timeStringBuilder = new StringBuilder();
		if(hours > 0) {
			timeStringBuilder.append((hours < 10? "0" : "") + hours);
			timeStringBuilder.append(":");
		}
		timeStringBuilder.append((minutes < 10? "0" : "") + minutes);
		timeStringBuilder.append(":");
		timeStringBuilder.append((seconds < 10? "0" : "") + seconds);
		
		return timeStringBuilder.toString();
	}
	
	public static String getDateString() {
		return getDateString(0);
	}
	
	public static String getDateString(final int addDate) {
		return getDateString("yyyy-MM-dd", addDate);
	}
	
	/**
	 * Adds addDate days to the current time, negative values going back. It formats with Locale.US
	 * so that digits stay ASCII whatever the device locale.
	 */
	public static String getDateString(final String dateFormatString, final int addDate) {
		final Calendar calendar = Calendar.getInstance();
		if(addDate != 0) {
			calendar.add(Calendar.DATE, addDate);
		}
		final SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatString, Locale.US);
		
		return dateFormat.format(calendar.getTime());
	}

}
