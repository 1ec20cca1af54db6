package com.pribenix.upnp.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates and fills playlists in the external MediaStore through the context's ContentResolver.
 * Without a context, every method does nothing or returns null.
 */
public class PlaylistManager {
	
	/**
	 * Max bulk insert count.
	 */
	private final int MAX_BULK_INSERT_COUNT = 1000;
	
	/**
	 * Application context from which the playlist can be applied.
	 */
	private Context mContext = null;
	
	/**
	 * Playlist manager constructor.
	 * 
	 * @param context The application context.
	 */
	public PlaylistManager(final Context context) {
		this.mContext = context;
	}
	
	/**
	 * Create a playlist with the given name.
	 * 
	 * @param playlistName The name of the playlist
	 * @return The playlist ID
	 */
	public String createPlaylist(final String playlistName) {
		if(mContext == null) return null;
		
		String playlistID = null;
		final ContentResolver contentResolver = mContext.getContentResolver();
		
		//Check if the playlist already exists
		playlistID = this.getPlaylistIDWithName(playlistName);
		// An existing name is reused: its members are deleted and its ID returned, so the playlist
		// is refilled rather than duplicated.
		if(playlistID != null && !playlistID.isEmpty()) {
			this.clearPlaylist(playlistID);
		} else {
			//Creates a new playlist
			final Uri playlistsUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
			final ContentValues playlistValues = new ContentValues(1);
			playlistValues.put(MediaStore.Audio.Playlists.NAME, playlistName);
			
			//Inserts the new playlist in the database
			Uri playlistsUriResult = contentResolver.insert(playlistsUri, playlistValues);
			// A failed insert leaves the ID null.
			if(playlistsUriResult != null) {
				playlistID = String.valueOf(ContentUris.parseId(playlistsUriResult));
			}
		}
		
		return playlistID;
	}
	
	/**
	 * Adds to the given playlist all the items with the given IDs.
	 * 
	 * @param playlistID The playlist ID
	 * @param audioIDs The audio IDs list
	 */
	public void addToPlaylist(final String playlistID, final String[] audioIDs) {
		if(mContext == null) return;
		
		final ContentResolver contentResolver = mContext.getContentResolver();
		// Long.parseLong throws on a null or non-numeric playlist ID, and does the same later for
		// each audio ID.
		final Uri playlistUri = MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(playlistID));
		
		//Gets the maximum play order
		int playOrderBase = 0;
		final String[] columns = {
				"COUNT(*)",
				"MAX(" + MediaStore.Audio.Playlists.Members.PLAY_ORDER + ")",
		};
		
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(playlistUri, columns, null, null, null);
			if(cursor != null && cursor.moveToFirst()) {
				final int count = cursor.getInt(0);
				// The count guards the empty playlist, where MAX yields NULL. New items follow the
				// highest existing play order: a max of 7 makes the first new item 8.
				if(count > 0) {
					playOrderBase = cursor.getInt(1) + 1;
				}
			}
		} catch(SQLException exception) {
			// On a query error the exception is printed and numbering starts at play order 0.
			exception.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		//Inserts the new entries in the Playlist.Members of the playlist
		final List<ContentValues> contentValuesList = new ArrayList<ContentValues>();
		for(final String audioID: audioIDs) {
			final ContentValues values = new ContentValues();
			values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, Integer.valueOf(playOrderBase++));
			values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, Long.valueOf(Long.parseLong(audioID)));
			
			contentValuesList.add(values);
			
			// Inserts go in batches of MAX_BULK_INSERT_COUNT, so 2500 IDs become calls of 1000,
			// 1000 and 500.
			if(contentValuesList.size() >= MAX_BULK_INSERT_COUNT) {
				ContentValues[] valuesArray = contentValuesList.toArray(new ContentValues[contentValuesList.size()]);
				contentResolver.bulkInsert(playlistUri, valuesArray);
				contentValuesList.clear();
			}
		}
		
		// Flushes the remainder of the last batch, which is smaller than the batch limit.
		if(contentValuesList.size() > 0) {
			ContentValues[] valuesArray = contentValuesList.toArray(new ContentValues[contentValuesList.size()]);
			contentResolver.bulkInsert(playlistUri, valuesArray);
		}
	}
	
	/**
	 * Gets the playlist id matching the given playlist name.
	 * 
	 * @param playlistName The playlist name
	 * @return The playlist id matching the given playlist name
	 */
	public String getPlaylistIDWithName(final String playlistName) {
		if(mContext == null) return null;
		
		String playlistID = null;
		
		//Find existing playlist with same name
		final Uri playlistUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
		final String[] columns = {
				MediaStore.Audio.Playlists._ID,
		};
		final String selection = MediaStore.Audio.PlaylistsColumns.NAME + "=?";
		final String[] selectionArgs = {playlistName};
		
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(playlistUri, columns, selection, selectionArgs, null);
			if(cursor != null && cursor.moveToFirst()) {
				// If several playlists share the name, only the first row returned is used.
				playlistID = cursor.getString(0);
			}
		} catch(SQLException exception) {
			exception.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		return playlistID;
	}
	
	/**
	 * Removes all the members from the playlist with the given playlist ID.
	 * 
	 * @param playlistID The playlist ID
	 */
	public void clearPlaylist(final String playlistID) {
		if(mContext == null || playlistID == null || playlistID.isEmpty()) return;
		
		final Uri playlistUri = MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(playlistID));
		
		// With a null selection, every member row of this playlist is deleted, while the playlist
		// row itself stays.
		mContext.getContentResolver().delete(playlistUri, null, null);
	}
}
