/*
 * Maps audio file extensions to MIME types. Each constant holds a type, a subtype and one or more
 * extensions. getMIMEType takes the path's extension through PathUtils and returns the first
 * constant that lists it. getMIMETypeFromMetadata ignores the extension and reads the MIME string
 * from the file's own metadata through Android's MediaMetadataRetriever.
 */
package com.pribenix.upnp.utils;

import android.media.MediaMetadataRetriever;

import java.util.ArrayList;

public enum MIMEType {
	AUDIO_WAV("audio", "x-wav", "wav"),
	AUDIO_FLAC("audio", "flac", "flac"),
	AUDIO_WMA("audio", "x-ms-wma", "wma"),
	AUDIO_MP3("audio", "mpeg", "mp3"),
	AUDIO_OGG("audio", "ogg", "ogg"),
	AUDIO_APE("audio", "x-ape", "ape"),
	AUDIO_AAC("audio", "aac", "aac"),
	AUDIO_ALAC("audio", "mp4", "m4a"),//usually .m4a, sometimes .mp4, and sometimes .aac
	AUDIO_AIFF("audio", "aiff", "aiff", "aif"),
	AUDIO_DFF("audio", "dff", "dff"),
	AUDIO_DSF("audio", "dsf", "dsf"),
	;
	
	private String mType = null;
	private String mSubType = null;
	
	/**
	 * Filled once by the constructor; AUDIO_AIFF is the only constant with two entries here.
	 */
	private ArrayList<String> mExtensions = new ArrayList<String>();
	
	private MIMEType(final String type, final String subType, final String ...extensionArray) {
		this.mType = type;
		this.mSubType = subType;
		
		if(extensionArray != null) {
			for(String extension: extensionArray) {
				this.mExtensions.add(extension);
			}
		}
	}
	
	public String getType() {
		return this.mType;
	}
	
	public String getSubType() {
		return this.mSubType;
	}
	
	/**
	 * Uses case-sensitive String.equals, so "FLAC" does not match the stored "flac".
	 */
	public boolean equalsByExtension(final String extension) {
		for(final String localExtension: this.mExtensions) {
			if(localExtension.equals(extension)) {
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public String toString() {
		// For example, AUDIO_FLAC yields "audio/flac".
		return this.mType + "/" + this.mSubType;
	}
	
	/**
	 * Scans values() in declaration order and stops at the first hit. "/music/a.flac" gives
	 * AUDIO_FLAC, while "/music/a.FLAC" or a name without a dot gives null.
	 */
	public static MIMEType getMIMEType(final String pathname) {
		MIMEType mimeType = null;
		
		if(pathname == null || pathname.isEmpty()) {
			return null;
		}
		
		final String extension = PathUtils.getPathExtension(pathname);
		if(extension != null && !extension.isEmpty()) {
			for(final MIMEType mimeTypeStatic: MIMEType.values()) {
				if(mimeTypeStatic.equalsByExtension(extension)) {
					mimeType = mimeTypeStatic;
					break;
				}
			}
		}
		
		return mimeType;
	}
	
	/**
	 * Returns null for a null or empty path, or when setDataSource or extraction throws; release
	 * runs in the finally block on both paths.
	 */
	public static String getMIMETypeFromMetadata(final String pathname) {
		String mimeTypeString = null;
		
		if(pathname == null || pathname.isEmpty()) {
			return null;
		}
		
		final MediaMetadataRetriever mediaMetadataRetriver = new MediaMetadataRetriever();
		try {
			mediaMetadataRetriver.setDataSource(pathname);
			mimeTypeString = mediaMetadataRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				mediaMetadataRetriver.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return mimeTypeString;
	}
}
