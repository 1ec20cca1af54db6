/*
 * Static helpers that work on path strings split by File.separator. They get the last component,
 * the extension or the parent, join two parts with one separator, test for an audio extension, and
 * replace characters unsafe in file names. getPathExtension builds on getLastPathComponent, and
 * isAudioFile builds on getPathExtension.
 */
package com.pribenix.upnp.utils;

import java.io.File;

public class PathUtils {
	/**
	 * Regex character class for /, \, ?, #, %, *, :, |, ", < and >, each of which getSafeFilename
	 * turns into an underscore.
	 */
	public static final String SAFE_FILENAME_PATTERN = "[/\\\\?#%*:|\"<>]";
	
	public static final String AUDIO_EXT_WAV = "wav";
	public static final String AUDIO_EXT_FLAC = "flac";
	public static final String AUDIO_EXT_WMA = "wma";
	public static final String AUDIO_EXT_MP3 = "mp3";
	public static final String AUDIO_EXT_OGG = "ogg";
	public static final String AUDIO_EXT_APE = "ape";
	public static final String AUDIO_EXT_AAC = "aac";
	public static final String AUDIO_EXT_ALAC = "m4a";
	public static final String AUDIO_EXT_AIF = "aif";
	public static final String AUDIO_EXT_AIFF = "aiff";
	public static final String AUDIO_EXT_DFF = "dff";
	public static final String AUDIO_EXT_DSF = "dsf";
	
	/**
	 * Strips one trailing separator first, so "/music/album/" gives "album" and "track.flac" with
	 * no separator is returned whole. A null pathname throws NullPointerException.
	 */
	public static String getLastPathComponent(final String pathname) {
		String lastPathComponent = pathname;
		
		if(pathname.endsWith(File.separator)) {
			lastPathComponent = pathname.substring(0, pathname.length() - 1);
		}
		
		int lastIndexOfPathSeparator = lastPathComponent.lastIndexOf(File.separator);
		lastIndexOfPathSeparator = ((lastIndexOfPathSeparator >= 0)? lastIndexOfPathSeparator + 1 : 0);
		
		return lastPathComponent.substring(lastIndexOfPathSeparator);
	}
	
	/**
	 * Returns "" rather than null when there is no dot. Only the last dot counts, so "a.tar.gz"
	 * gives "gz" and ".hidden" gives "hidden".
	 */
	public static String getPathExtension(final String pathname) {
		String pathExtension = "";
		
		final String lastPathComponent = PathUtils.getLastPathComponent(pathname);
		final int lastIndexOfDot = lastPathComponent.lastIndexOf(".");
		if(lastIndexOfDot >= 0) {
			pathExtension = lastPathComponent.substring(lastIndexOfDot + 1);
		}
		
		return pathExtension;
	}
	
	/**
	 * Removes at most one separator from each side before joining, so "/a/" and "/b" give "/a/b".
	 * A null or empty side returns the other side unchanged.
	 */
	public static String appendPathComponent(final String parentPathname, final String child) {
		if(parentPathname == null || parentPathname.isEmpty()) {
			return child;
		}
		
		if(child == null || child.isEmpty()) {
			return parentPathname;
		}
		
		String parentPathnameToUse = parentPathname;
		if(parentPathnameToUse.endsWith(File.separator)) {
			parentPathnameToUse = parentPathname.substring(0, parentPathnameToUse.length() - 1);
		}
		
		String childToUse = child;
		if(childToUse.startsWith(File.separator)) {
			childToUse = childToUse.substring(1);
		}
		
		return parentPathnameToUse + File.separator + childToUse;
	}
	
	/**
	 * Keeps the trailing separator of the parent: "/music/album/track.flac" gives "/music/album/",
	 * "/music/album/" gives "/music/", and a name with no separator gives "".
	 */
	public static String removeLastPathComponent(final String pathname) {
		String pathnameToUse = pathname;
		if(pathnameToUse.endsWith(File.separator)) {
			pathnameToUse = pathnameToUse.substring(0, pathnameToUse.length() - 1);
		}
		
		final int lastIndexOfPathSeparator = pathnameToUse.lastIndexOf(File.separator);
		if(lastIndexOfPathSeparator >= 0) {
			pathnameToUse = pathnameToUse.substring(0, lastIndexOfPathSeparator + 1);
		} else {
			pathnameToUse = "";
		}
		
		return pathnameToUse;
	}
	
	/**
	 * Compares case-insensitively, so "song.AIF" and "song.aiff" both count as audio files.
	 */
	public static boolean isAudioFile(final String pathname) {
		final String pathExtension = PathUtils.getPathExtension(pathname);
		if(pathExtension == null || pathExtension.isEmpty()) {
			return false;
		}
		
		if(AUDIO_EXT_WAV.equalsIgnoreCase(pathExtension) ||
				AUDIO_EXT_FLAC.equalsIgnoreCase(pathExtension) ||
				AUDIO_EXT_WMA.equalsIgnoreCase(pathExtension) ||
				AUDIO_EXT_MP3.equalsIgnoreCase(pathExtension) ||
				AUDIO_EXT_OGG.equalsIgnoreCase(pathExtension) ||
				AUDIO_EXT_APE.equalsIgnoreCase(pathExtension) ||
				AUDIO_EXT_AAC.equalsIgnoreCase(pathExtension) ||
				AUDIO_EXT_ALAC.equalsIgnoreCase(pathExtension) ||
				AUDIO_EXT_AIF.equalsIgnoreCase(pathExtension) ||
				AUDIO_EXT_AIFF.equalsIgnoreCase(pathExtension) ||
				AUDIO_EXT_DFF.equalsIgnoreCase(pathExtension) ||
				AUDIO_EXT_DSF.equalsIgnoreCase(pathExtension)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Null or empty input is returned as it is. For example, "AC/DC: Live" becomes "AC_DC_ Live".
	 */
	public static String getSafeFilename(final String filename) {
		return ((filename != null && !filename.isEmpty())? filename.replaceAll(SAFE_FILENAME_PATTERN, "_") : filename);
	}
}
