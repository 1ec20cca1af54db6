/*
 * Stores media-server content counts, a system update ID and an app version code in a private
 * SharedPreferences file named "MediaServer", with one getter and setter per key. Getters return
 * defaults when a key is unset: 0 for the counts and the update ID, and 1 for the version code.
 * Setters call commit(), which writes synchronously and returns whether the write succeeded.
 */
package com.pribenix.upnp.device.mediaserver;

import android.content.Context;
import android.content.SharedPreferences;

public class ServerPreferences {
	private final String PREFERENCE_NAME = "MediaServer";
	
	private final String PREF_KEY_DB_CONTENT_ITEM_COUNT = "DBContentItemCount";
	private final String PREF_KEY_PLAYLISTS_CONTENT_ITEM_COUNT = "PlaylistsContentItemCount";
	private final String PREF_KEY_SYSTEM_UPDATE_ID = "SystemUpdateID";
	private final String PREF_KEY_APP_VERSION_CODE = "AppVersionCode";

	/**
	 * These int defaults are widened to long when passed to getLong.
	 */
	private final int DEFAULT_CONTENT_ITEM_COUNT = 0;
	private final int DEFAULT_SYSTEM_UPDATE_ID = 0;
	private final int DEFAULT_APP_VERSION_CODE = 1;
	
	/**
	 * The field is protected, so subclasses can read and write further keys in the same
	 * preferences file.
	 */
	protected final SharedPreferences mSharedPreferences;

	public ServerPreferences(Context context) {
		mSharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);		
	}

	public long getSavedDBContentItemCount() {
		return mSharedPreferences.getLong(PREF_KEY_DB_CONTENT_ITEM_COUNT, DEFAULT_CONTENT_ITEM_COUNT);
	}
	
	public boolean setSavedDBContentItemCount(long contentItemCount) {
		return mSharedPreferences.edit().putLong(PREF_KEY_DB_CONTENT_ITEM_COUNT, contentItemCount).commit();
	}
	
	public long getSavedPlaylistsContentItemCount() {
		return mSharedPreferences.getLong(PREF_KEY_PLAYLISTS_CONTENT_ITEM_COUNT, DEFAULT_CONTENT_ITEM_COUNT);
	}
	
	public boolean setSavedPlaylistsContentItemCount(long contentItemCount) {
		return mSharedPreferences.edit().putLong(PREF_KEY_PLAYLISTS_CONTENT_ITEM_COUNT, contentItemCount).commit();
	}
	
	public long getSavedSystemUpdateID() {
		return mSharedPreferences.getLong(PREF_KEY_SYSTEM_UPDATE_ID, DEFAULT_SYSTEM_UPDATE_ID);
	}

	public boolean setSavedSystemUpdateID(long systemUpdateID) {
		return mSharedPreferences.edit().putLong(PREF_KEY_SYSTEM_UPDATE_ID, systemUpdateID).commit();
	}
	
	public int getSavedAppVersionCode() {
		return mSharedPreferences.getInt(PREF_KEY_APP_VERSION_CODE, DEFAULT_APP_VERSION_CODE);
	}
	
	public boolean setSavedAppVersionCode(int versionCode) {
		return mSharedPreferences.edit().putInt(PREF_KEY_APP_VERSION_CODE, versionCode).commit();
	}
}
