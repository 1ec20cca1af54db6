package com.pribenix.upnp.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.pribenix.upnp.model.container.ContainerImpl;
import com.pribenix.upnp.model.item.MusicTrackImpl;
import com.pribenix.upnp.utils.StringUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.PersonWithRole;
import org.jupnp.support.model.container.StorageFolder;

/**
 * BrowseCache DB Helper class
 * Contains static methods to handle results of {@link org.jupnp.support.contentdirectory.callback.Browse} action
 *
 */
public class BrowseCacheHelper {
	
	/**
	 * the information of devices
	 */
	public static class DeviceInfo {
		private String mHost = null;
		private long mSystemUpdateID = 0L;
		private String mLastUpdate = null;
		
		public DeviceInfo(String host, long systemUpdateID, String lastUpdate) {
			mHost = host;
			mSystemUpdateID = systemUpdateID;
			mLastUpdate = lastUpdate;
		}
		
		/**
		 * Get the host of the server.
		 * @return the host
		 */
		public String getHost() {
			return mHost;
		}
		
		/**
		 * Get the system update id of the server
		 * @return the system update id
		 */
		public long getSystemUpdateID() {
			return mSystemUpdateID;
		}
		
		/**
		 * Get the time when the server info was stored last time.
		 * @return the last update time
		 */
		public String getLastUpdate() {
			return mLastUpdate;
		}
		
		/**
		 * Check if the host and system update id are equal to the arguments.
		 * @param host the host
		 * @param systemUpdateID the system update id
		 * @return the result
		 */
		public boolean equals(String host, long systemUpdateID) {
			boolean result = false;
			if (mSystemUpdateID==systemUpdateID) {
				if (mHost==null && host==null) {
					result = true;
				} else if (mHost!=null && host!=null) {
					result = mHost.equalsIgnoreCase(host);
				}
			}
			return result;
		}
	}
	
	/**
	 * This method returns the largest index of the cached children under the parent container
	 * 
	 * @param context Context
	 * @param udn UDN
	 * @param parentID parent ID
	 * @return the largest index of the cached children. Returns 0 when there are not any records or exception has occurred.
	 */
	public static synchronized long getCachedChildCount(Context context, String udn, String parentID) {
		long result = 0L;
		if (context==null || udn==null || udn.isEmpty() || parentID==null || parentID.isEmpty()) {		
			return result;
		}
		
		final Uri uri = BrowseCache.CONTENTS_URI;
		// MAX() is an aggregate, so the query yields exactly one row even when there are no
		// children. moveToFirst then succeeds and column 0 holds NULL.
		final String[] PROJECTION = {
				String.format(Locale.US, "MAX(%s)", "object_index")
		};
		final String SELECTION = String.format(Locale.US, "%s=? AND %s=?", "udn", "parent_id");
		final String[] SELECTION_ARGS = { udn, parentID };
				
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, PROJECTION, SELECTION, SELECTION_ARGS, null);
			if (cursor!=null && cursor.moveToFirst()) {
				result = cursor.getLong(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor!=null) {
				cursor.close();
			}
		}
		return result;
	}
	
	/**
	 * This method returns the child count stored for the container with the specified parameters.
	 * @param context Context
	 * @param udn UDN
	 * @param id The ID of the container
	 * @return The number of sub-items found in the container or null. Returns -1 when childCount is null. Returns null when Exception occurs.
	 */
	public static synchronized Long getChildCount(Context context, String udn, String id) {
		Long result = null;
		if (context==null || udn==null || udn.isEmpty() || id==null || id.isEmpty()) {		
			return result;
		}
		
		final Uri uri = BrowseCache.CONTENTS_URI;
		final String[] PROJECTION = {
				"child_count"
		};
		// object_type 0 marks containers, so only a container row can supply a child count. The
		// type is formatted in as a literal; udn and object_id are bound as arguments.
		final String SELECTION = String.format(Locale.US, "%s=? AND %s=? AND %s=%d", 
				"udn", 
				"object_id",
				"object_type", Integer.valueOf(0));
		final String[] SELECTION_ARGS = { udn, id };
				
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, PROJECTION, SELECTION, SELECTION_ARGS, null);
			// There are three outcomes. The result stays null for invalid arguments, no matching
			// row, or an SQLException. It is -1 when the row exists but child_count is NULL;
			// otherwise it is the stored count.
			if (cursor!=null && cursor.moveToFirst()) {
				if (!cursor.isNull(0)) {
					result = Long.valueOf(cursor.getLong(0));
				} else {
					result = Long.valueOf(-1L);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor!=null) {
				cursor.close();
			}
		}
		return result;
	}
	
	/**
	 * This method returns the saved children of the parent container.
	 * @param context Context
	 * @param udn UDN
	 * @param parentID parent ID
	 * @param count requested count
	 * @param startIndex startIndex
	 * @return the list of sub-items found in the container. Returns null when the arguments are invalid.
	 */
	public static synchronized List<DIDLObject> getChildObjects(Context context, String udn, String parentID, Long count, Long startIndex) {
		ArrayList<DIDLObject> result = null;
		if (context==null || udn==null || udn.isEmpty() || parentID==null || parentID.isEmpty()) {		
			return result;
		}
		
		result = new ArrayList<DIDLObject>();
		final Uri uri = BrowseCache.CONTENTS_URI;
		final String SELECTION = String.format(Locale.US, "%s=? AND %s=?", "udn", "parent_id");
		String SORT_ORDER = "object_index";
		final String[] SELECTION_ARGS = { udn, parentID };
		
		if (count!=null && startIndex!=null) {
			// LIMIT/OFFSET is appended to the sort-order string, so it only applies when both
			// count and startIndex are given; otherwise every cached child is returned. OFFSET
			// counts rows, while object_index starts at 1. For example, startIndex 0 and count 10
			// returns the rows with object_index 1..10 when the indexes are contiguous.
			SORT_ORDER += String.format(Locale.US, " LIMIT %d OFFSET %d", count, startIndex);
		}
				
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, null, SELECTION, SELECTION_ARGS, SORT_ORDER);
			if (cursor!=null && cursor.moveToFirst()) {
				do {
					String itemID = cursor.getString(cursor.getColumnIndexOrThrow("object_id"));
					String itemParentID = cursor.getString(cursor.getColumnIndexOrThrow("parent_id"));
					String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
					String creator = cursor.getString(cursor.getColumnIndexOrThrow("creator"));
					String clazz = cursor.getString(cursor.getColumnIndexOrThrow("_class"));
					String artist = cursor.getString(cursor.getColumnIndexOrThrow("artist"));
					String genre = cursor.getString(cursor.getColumnIndexOrThrow("genre"));
					String albumArtUri = cursor.getString(cursor.getColumnIndexOrThrow("alumbumart_uri"));
					int objectType = cursor.getInt(cursor.getColumnIndexOrThrow("object_type"));
					// Type 0 rows become ContainerImpl and type 1 rows become MusicTrackImpl. Rows
					// of any other type are silently skipped.
					if (objectType==0) {
						int columnIndex = cursor.getColumnIndexOrThrow("child_count");
						Integer childCount = null;
						if (!cursor.isNull(columnIndex)) {
							childCount = Integer.valueOf(cursor.getInt(columnIndex));
						}
						result.add(new ContainerImpl(itemID, itemParentID, title, creator, clazz, childCount, artist, genre, albumArtUri));
					} else if (objectType==1) {
						String album = cursor.getString(cursor.getColumnIndexOrThrow("album"));
						String date = cursor.getString(cursor.getColumnIndexOrThrow("_date"));
						String description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
						String itemUri = cursor.getString(cursor.getColumnIndexOrThrow("item_uri"));
						String protocolInfo = cursor.getString(cursor.getColumnIndexOrThrow("protocol_info"));
						
						int columnIndex = cursor.getColumnIndexOrThrow("track");
						Integer originalTrackNumber = null;
						if (!cursor.isNull(columnIndex)) {
							originalTrackNumber = Integer.valueOf(cursor.getInt(columnIndex));
						}
						
						columnIndex = cursor.getColumnIndexOrThrow("duration");
						Integer durationMillis = null;
						if (!cursor.isNull(columnIndex)) {
							durationMillis = Integer.valueOf(cursor.getInt(columnIndex));
						}
						
						columnIndex = cursor.getColumnIndexOrThrow("file_size");
						Long fileSize = null;
						if (!cursor.isNull(columnIndex)) {
							fileSize = Long.valueOf(cursor.getLong(columnIndex));
						}
						
						columnIndex = cursor.getColumnIndexOrThrow("bitdepth");
						Long bitdepth = null;
						if (!cursor.isNull(columnIndex)) {
							bitdepth = Long.valueOf(cursor.getLong(columnIndex));
						}
						
						columnIndex = cursor.getColumnIndexOrThrow("samplerate");
						Long samplerate = null;
						if (!cursor.isNull(columnIndex)) {
							samplerate = Long.valueOf(cursor.getLong(columnIndex));
						}
						
						result.add(new MusicTrackImpl(itemID, itemParentID, title, creator, clazz, album, artist, genre, originalTrackNumber,
								date, albumArtUri, description, itemUri, protocolInfo, fileSize, durationMillis, bitdepth, samplerate));
					}
				} while (cursor.moveToNext());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor!=null) {
				cursor.close();
			}
		}
		return result;
	}
	
	/**
	 * Insert a root container into contents table. The index number is 1.
	 * 
	 * @param context Context
	 * @param udn UDN
	 */
	public static synchronized void insertRootObject(Context context, String udn) {
		if (context==null || udn==null || udn.isEmpty()) {		
			return;
		}
		
		final Uri uri = BrowseCache.CONTENTS_URI;
		ContentValues cv = new ContentValues();
		cv.put("udn", udn);
		cv.put("object_id", "0");
		cv.put("parent_id", "-1");
		cv.put("title", "ROOT");
		cv.put("object_type", Integer.valueOf(0));
		// The root is stored with object_id "0", parent_id "-1" and index 1, making it the only
		// child cached under "-1".
		cv.put("object_index", Integer.valueOf(1));
		cv.put("_class", StorageFolder.CLASS.getValue());
		
		try {
			context.getContentResolver().insert(uri, cv);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Insert values from a Browse action result into contents table. The index number begins with startingIndex + 1.
	 * 
	 * @param context Context
	 * @param udn UDN
	 * @param parentID parent ID
	 * @param startingIndex the starting index number
	 * @param values Values will be inserted into contents table
	 * @return  the value returned from ContentProvider#bulkInsert(android.net.Uri, android.content.ContentValues[])
	 */
	public static synchronized int bulkInsertChildObjects(Context context, String udn, String parentID, long startingIndex, List<DIDLObject> values) {
		if (context==null || udn==null || udn.isEmpty() || parentID==null || parentID.isEmpty() || values==null) {	
			return 0;
		}
		
		ArrayList<ContentValues> insertValueList = new ArrayList<ContentValues>();
		// Stored indexes are startingIndex+1 onward. For example, startingIndex 20 with 5 values
		// stores 21..25. Passing getCachedChildCount's result as the next startingIndex continues
		// the sequence.
		long index = startingIndex;
		for (final DIDLObject value : values) {
			// For containers, artist, album art URI and class are written only when present. Track
			// fields are written as returned, null or not.
			if (value instanceof ContainerImpl) {
				ContainerImpl container = (ContainerImpl)value;
				ContentValues cv = new ContentValues();
				cv.put("udn", udn);
				cv.put("object_id", container.getId());
				cv.put("parent_id", parentID);
				cv.put("title", container.getTitle());
				cv.put("creator", container.getCreator());
				cv.put("genre", container.getFirstGenre());
				cv.put("child_count", container.getChildCount());
				cv.put("object_type", Integer.valueOf(0));
				cv.put("object_index", Long.valueOf(index+1));
				
				PersonWithRole firstArtist = container.getFirstArtist();
				if (firstArtist!=null) {
					cv.put("artist", firstArtist.getName());
				}
				URI firstAlbumArtURI = container.getFirstAlbumArtURI();
				if (firstAlbumArtURI!=null) {
					cv.put("alumbumart_uri", firstAlbumArtURI.toString());
				}
				DIDLObject.Class clazz = container.getClazz();
				if (clazz!=null) {
					cv.put("_class", clazz.getValue());
				}
				insertValueList.add(cv);
			} else if (value  instanceof MusicTrackImpl) {
				MusicTrackImpl track = (MusicTrackImpl)value;
				ContentValues cv = new ContentValues();
				cv.put("udn", udn);
				cv.put("object_id", track.getId());
				cv.put("parent_id", parentID);
				cv.put("title", track.getTitle());
				cv.put("creator", track.getCreator());
				cv.put("album", track.getAlbum());
				cv.put("genre", track.getFirstGenre());
				cv.put("track", track.getOriginalTrackNumber());
				cv.put("_date", track.getDate());
				cv.put("description", track.getDescription());
				cv.put("object_type", Integer.valueOf(1));
				cv.put("object_index", Long.valueOf(index+1));
				cv.put("artist", track.getFirstArtistString());
				cv.put("alumbumart_uri", track.getFirstAlbumArtUriString());
				cv.put("item_uri", track.getUri());
				cv.put("duration", track.getDurationMillis());
				cv.put("file_size", track.getFileSize());
				cv.put("bitdepth", track.getBitdepth());
				cv.put("samplerate", track.getSamplerate());
				cv.put("protocol_info", track.getProtocolInfo());
				cv.put("_class", track.getClazzString());
				insertValueList.add(cv);
			}
			// This advances for every value, including ones that are neither ContainerImpl nor
			// MusicTrackImpl. Skipped values therefore leave gaps in object_index.
			index++;
		}
		// The result is 0 when nothing is inserted: values is empty, no element has a supported
		// type, or bulkInsert throws.
		if (insertValueList.size()>0) {
			final Uri uri = BrowseCache.CONTENTS_URI;			
			try {
				return context.getContentResolver().bulkInsert(uri, insertValueList.toArray(new ContentValues[insertValueList.size()]));
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	/**
	 * Update childCount to a container
	 * 
	 * @param context Context
	 * @param udn UDN
	 * @param parentID the ID of the container
	 * @param childCount the child count
	 */
	public static synchronized void updateChildCount(Context context, String udn, String parentID, long childCount) {
		if (context==null || udn==null || udn.isEmpty() || parentID==null || parentID.isEmpty()) {		
			return;
		}
		
		final Uri uri = BrowseCache.CONTENTS_URI;
		// Only the container row whose object_id equals parentID is updated; its children are not
		// touched.
		final String SELECTION = String.format(Locale.US, "%s=? AND %s=? AND %s=%d", 
				"udn", 
				"object_id",
				"object_type", Integer.valueOf(0));
		final String[] SELECTION_ARGS = { udn, parentID };
		
		ContentValues cv = new ContentValues();
		cv.put("child_count", Long.valueOf(childCount));

		try {
			context.getContentResolver().update(uri, cv, SELECTION, SELECTION_ARGS);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Delete all children under the parent container
	 * 
	 * @param context Context
	 * @param udn UDN
	 * @param parentID parent ID
	 */
	public static synchronized void deleteChildObjects(Context context, String udn, String parentID) {
		if (context==null || udn==null || udn.isEmpty() || parentID==null || parentID.isEmpty()) {		
			return;
		}
		
		final Uri uri = BrowseCache.CONTENTS_URI;
		// This matches direct children only. Deeper descendants stay cached under their own
		// parent_id.
		final String SELECTION = String.format(Locale.US, "%s=? AND %s=?", "udn", "parent_id");
		final String[] SELECTION_ARGS = { udn, parentID };

		try {
			context.getContentResolver().delete(uri, SELECTION, SELECTION_ARGS);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * Delete all records with the same UDN value in the contents table.
	 * Deletes all records when udn is null or empty.
	 * 
	 * @param context Context
	 * @param udn UDN
	 */
	public static synchronized void deleteAllObjects(Context context, String udn) {
		if (context==null) {
			return;
		}

		final Uri uri = BrowseCache.CONTENTS_URI;
		String SELECTION = null;
		String[] SELECTION_ARGS = null;
		// A null or empty UDN leaves the selection null, which deletes every contents row for
		// every device.
		if (udn!=null && !udn.isEmpty()) {
			SELECTION = String.format(Locale.US, "%s=?", "udn");
			SELECTION_ARGS = new String[]{ udn };
		}

		try {
			context.getContentResolver().delete(uri, SELECTION, SELECTION_ARGS);	
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Get the information of a device
	 * @param context Context
	 * @param udn UDN
	 * @return the information of the device, or null when not found
	 */
	public static synchronized DeviceInfo getServerInfo(Context context, String udn) {
		DeviceInfo result = null;
		if (context==null || udn==null || udn.isEmpty()) {
			return result;
		}
		
		final Uri uri = BrowseCache.DEVICES_URI;
		final String SELECTION = String.format(Locale.US, "%s=?", "device_udn");
		final String[] SELECTION_ARGS = { udn };
				
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, null, SELECTION, SELECTION_ARGS, null);
			// Only the first matching row is read if several devices rows share the UDN.
			if (cursor!=null && cursor.moveToFirst()) {
				String host = cursor.getString(cursor.getColumnIndexOrThrow("device_host"));
				long systemUpdateID = cursor.getLong(cursor.getColumnIndexOrThrow("device_system_update_id"));
				String dateString = cursor.getString(cursor.getColumnIndexOrThrow("device_last_update"));
				result = new DeviceInfo(host, systemUpdateID, dateString);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor!=null) {
				cursor.close();
			}
		}
		return result;
	}
	
	/**
	 * Insert the system update id of a device
	 * @param context Context
	 * @param udn UDN
	 * @param host the server's host
	 * @param systemUpdateID the system update id
	 */
	public static synchronized void insertServerInfo(Context context, String udn, String host, long systemUpdateID) {
		if (context==null || udn==null || udn.isEmpty()) {	
			return;
		}
		
		final Uri uri = BrowseCache.DEVICES_URI;
		ContentValues cv = new ContentValues();
		cv.put("device_udn", udn);
		cv.put("device_host", host);
		cv.put("device_system_update_id", Long.valueOf(systemUpdateID));
		// The insert stamps the current date string, which deleteOldCache later compares against
		// its cutoff.
		cv.put("device_last_update", StringUtils.getDateString());
		
		try {
			context.getContentResolver().insert(uri, cv);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Update the system update id of the device
	 * @param context Context
	 * @param udn UDN
	 * @param host the server's host
	 * @param systemUpdateID the system update id
	 */
	public static synchronized void updateSystemUpdateID(Context context, String udn, String host, long systemUpdateID) {
		if (context==null || udn==null || udn.isEmpty()) {		
			return;
		}
		
		final Uri uri = BrowseCache.DEVICES_URI;
		final String SELECTION = String.format(Locale.US, "%s=?", "device_udn");
		final String[] SELECTION_ARGS = { udn };

		ContentValues cv = new ContentValues();
		// A null host leaves the stored host unchanged rather than clearing it.
		if (host!=null) {
			cv.put("device_host", host);
		}
		cv.put("device_system_update_id", Long.valueOf(systemUpdateID));
		// Refreshing the last-update stamp on every update keeps an active device out of
		// deleteOldCache.
		cv.put("device_last_update", StringUtils.getDateString());
		
		try {
			context.getContentResolver().update(uri, cv, SELECTION, SELECTION_ARGS);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Delete the devices whose last update is at or before StringUtils.getDateString(-30), with their contents
	 * @param context Context
	 */
	public static synchronized void deleteOldCache(Context context) {
		if (context==null) {
			return;
		}
		
		final Uri uri = BrowseCache.DEVICES_URI;
		final String[] PROJECTION = { 
				"device_udn"
		};
		// The cutoff is a quoted literal compared with <=, so it is a text comparison. The strings
		// from StringUtils.getDateString must sort as text in time order. The cutoff is built
		// once, so the query and the final delete match the same device rows.
		String SELECTION = String.format(Locale.US, "%s<='%s'", "device_last_update", StringUtils.getDateString(-30));
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, PROJECTION, SELECTION, null, null);
			// Contents rows are purged per UDN while the device rows still exist. Deleting the
			// devices first would lose the UDNs needed to find their contents.
			if (cursor!=null && cursor.moveToFirst()) {
				do {
					String udn = cursor.getString(0);
					// This re-enters a synchronized method on the same class monitor from inside
					// this one. Java locks are reentrant, so this does not deadlock.
					deleteAllObjects(context, udn);
				} while (cursor.moveToNext());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor!=null) {
				cursor.close();
			}
		}
		
		try {
			context.getContentResolver().delete(uri, SELECTION, null);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
