/*
 * Caches browsed media entries and known devices in a local SQLite database and exposes them
 * through content URIs. A request URI is mapped by mUriMatcher to one of two tables ("contents" or
 * "devices"). query, insert, update and delete then act on that table and notify observers of that
 * URI. bulkInsert handles only the contents table, inside a single transaction. onCreate must open
 * mDB through the nested helper first; if that fails, mDB stays null and every operation returns
 * null or 0.
 */
package com.pribenix.upnp.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class BrowseCache extends ContentProvider {
	/**
	 * Both public URIs and the matcher registrations are built from this authority, so all three
	 * change together.
	 */
	public static final String AUTHORITY = "com.pribenix.akconnectservice.browse.provider";
	
	/**
	 * Codes returned by mUriMatcher; any other URI yields UriMatcher.NO_MATCH, which no switch
	 * below handles, leaving tableName null.
	 */
	public static final int CONTENTS = 1;
	public static final int DEVICES = 2;
	
	public static final String CONTENTS_PATH = "contents";
	public static final String DEVICES_PATH = "devices";
	
	public static final Uri CONTENTS_URI = Uri.parse("content://" + AUTHORITY + "/" + CONTENTS_PATH);
	public static final Uri DEVICES_URI = Uri.parse("content://" + AUTHORITY + "/" + DEVICES_PATH);
	
	public static final int OBJECT_CONTAINER = 0;
	public static final int OBJECT_MUSICTRACK = 1;
	
	/**
	 * Static and filled once by the static block, so all provider instances share the same
	 * routing.
	 */
	private static final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	/**
	 * Null until onCreate opens the database; each operation checks it before touching SQL.
	 */
	private SQLiteDatabase mDB = null; 
	
	public static final class Contents {
		public static final String TABLE_NAME = "contents";
		
		public static final String KEY_ID = "_id";
		public static final String KEY_UDN = "udn";
		public static final String KEY_OBJECT_ID = "object_id";
		public static final String KEY_PARENT_ID = "parent_id";
		public static final String KEY_TITLE = "title";
		public static final String KEY_CREATOR = "creator";
		public static final String KEY_ALBUM = "album";
		public static final String KEY_ARTIST = "artist";
		public static final String KEY_GENRE = "genre";
		public static final String KEY_CHILD_COUNT = "child_count";
		public static final String KEY_ITEM_URI = "item_uri";
		/**
		 * The CREATE statement uses this exact string, so existing databases hold this column
		 * name; changing it needs a DATABASE_VERSION bump.
		 */
		public static final String KEY_ALBUMART_URI = "alumbumart_uri";
		public static final String KEY_TRACK = "track";
		public static final String KEY_DURATION = "duration";
		public static final String KEY_FILE_SIZE = "file_size";
		public static final String KEY_BITDEPTH = "bitdepth";
		public static final String KEY_SAMPLERATE = "samplerate";
		public static final String KEY_PROTOCOL_INFO = "protocol_info";
		public static final String KEY_DATE = "_date";	
		public static final String KEY_DESCRIPTION = "description";	
		
		public static final String KEY_OBJECT_TYPE = "object_type";	
		public static final String KEY_OBJECT_INDEX = "object_index";	
		public static final String KEY_CLASS = "_class";
	}
	
	public static final class Devices {
		public static final String TABLE_NAME = "devices";
		
		public static final String KEY_ID = "device_id";
		public static final String KEY_UDN = "device_udn";
		public static final String KEY_HOST = "device_host";
		public static final String KEY_SYSTEM_UPDATE_ID = "device_system_update_id";
		public static final String KEY_LAST_UPDATE = "device_last_update";
	}
	
	static {
		// Only the bare paths are registered, so a URI such as .../contents/5 gets NO_MATCH and is
		// ignored.
		mUriMatcher.addURI(AUTHORITY, CONTENTS_PATH, CONTENTS);
		mUriMatcher.addURI(AUTHORITY, DEVICES_PATH, DEVICES);
	}
	
	@Override
	public boolean onCreate() {
		Context context = getContext();
		BrowseCacheHelper dbHelper = new BrowseCacheHelper(context);
		try {
			// Opening may create or upgrade the file here, which runs the helper's onCreate or
			// onUpgrade.
			mDB = dbHelper.getWritableDatabase();
		} catch (SQLiteException e) {
			e.printStackTrace();			
		}		
		return (mDB != null);
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor c = null;
		
		if (mDB != null) {
			String tableName = null;
			// For example, CONTENTS_URI matches CONTENTS and selects the "contents" table; an
			// unknown path leaves tableName null and the method returns a null cursor.
			switch (mUriMatcher.match(uri)) {
			case CONTENTS:
				tableName = Contents.TABLE_NAME;
				break;
			case DEVICES:
				tableName = Devices.TABLE_NAME;
				break;
			}
			
			if (tableName != null) {
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setTables(tableName);
				
				// With no projection map set, any requested column passes through; groupBy and
				// having are unused.
				c = qb.query(mDB, projection, selection, selectionArgs, null, null, sortOrder);
				
				// Binds the cursor to the request URI so the notifyChange calls in the write
				// methods on the same URI refresh it.
				if (c != null)
					c.setNotificationUri(getContext().getContentResolver(), uri);
			}
		}
		
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (mDB != null) {
			String tableName = null;
			switch (mUriMatcher.match(uri)) {
			case CONTENTS:
				tableName = Contents.TABLE_NAME;
				break;
			case DEVICES:
				tableName = Devices.TABLE_NAME;
				break;
			}
			
			if (tableName != null) {				
				// SQLiteDatabase.insert returns -1 on failure rather than throwing. The caller
				// receives the request URI unchanged, without a row id, whether or not a row went
				// in; only a missing database yields null.
				long rowId = mDB.insert(tableName, null, values);
				
				if (rowId >= 0)
			        getContext().getContentResolver().notifyChange(uri, null);
			}
		} else {
			uri = null;
		}
		
		return uri;
	}
	
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		int count = 0;
		if (mDB != null) {
			// Only the contents table is handled; a DEVICES or unmatched URI returns 0 without
			// writing.
			switch (mUriMatcher.match(uri)) {
			case CONTENTS:
				mDB.beginTransaction();
				try {
					for (ContentValues value : values) {
						// insertOrThrow throws on a constraint violation, such as a missing NOT
						// NULL udn. The catch then sets count to 0, and with no
						// setTransactionSuccessful the whole batch rolls back. For example, if the
						// 7th of 10 values fails, 0 is returned and nothing is stored.
						long id = mDB.insertOrThrow(Contents.TABLE_NAME, null, value);
						if (id >= 0)
							count++;
					}
					mDB.setTransactionSuccessful();
					// One notification covers the whole batch instead of one per row.
					getContext().getContentResolver().notifyChange(uri, null);					
				} catch (SQLException e) {
					e.printStackTrace();
					count = 0;
				} finally {
					// Always closes the transaction; it commits only if setTransactionSuccessful
					// was reached.
					mDB.endTransaction();
				}
				break;
			}			
		}
		
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int numberOfRowsUpdated = 0;
		
		if (mDB != null) {
			String tableName = null;
			switch (mUriMatcher.match(uri)) {
			case CONTENTS:
				tableName = Contents.TABLE_NAME;
				break;
			case DEVICES:
				tableName = Devices.TABLE_NAME;
				break;
			}
			
			if (tableName != null) {				
				// A null selection deletes every row of the table.
				numberOfRowsUpdated = mDB.delete(tableName, selection, selectionArgs);
				
				// Observers are told only when rows actually went away, so an empty delete causes
				// no requery.
				if (numberOfRowsUpdated > 0)
					getContext().getContentResolver().notifyChange(uri, null);
			}					
		}
		
		return numberOfRowsUpdated;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int numberOfRowsUpdated = 0;
		if (mDB != null) {
			String tableName = null;
			switch (mUriMatcher.match(uri)) {
			case CONTENTS:
				tableName = Contents.TABLE_NAME;
				break;
			case DEVICES:
				tableName = Devices.TABLE_NAME;
				break;
			}
			
			if (tableName != null) {				
				// Returns the number of rows changed; 0 when nothing matches, which also skips the
				// notification.
				numberOfRowsUpdated = mDB.update(tableName, values, selection, selectionArgs);
				
				if (numberOfRowsUpdated > 0)
					getContext().getContentResolver().notifyChange(uri, null);
			}		
		}
		
		return numberOfRowsUpdated;
	}
	
	public class BrowseCacheHelper extends SQLiteOpenHelper {
		private static final String DATABASE_NAME = "browse.db";
		/**
		 * Raising this number makes the helper call onUpgrade on the next open.
		 */
		private static final int DATABASE_VERSION = 3;
		
		private final String CREATE_CONTENTS_TABLE = 
				"CREATE TABLE " + Contents.TABLE_NAME + " ( " +
				Contents.KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				Contents.KEY_UDN + " TEXT NOT NULL, " +
				Contents.KEY_OBJECT_ID + " TEXT NOT NULL, " +
				Contents.KEY_PARENT_ID + " TEXT NOT NULL, " +
				Contents.KEY_TITLE + " TEXT, " +
				Contents.KEY_CREATOR + " TEXT, " + 
				Contents.KEY_ALBUM + " TEXT, " +
				Contents.KEY_ARTIST + " TEXT, " + 
				Contents.KEY_GENRE + " TEXT, " +
				Contents.KEY_CHILD_COUNT + " INTEGER, " + 
				Contents.KEY_ITEM_URI + " TEXT, " +
				Contents.KEY_ALBUMART_URI + " TEXT, " + 
				Contents.KEY_TRACK + " INTEGER, " +
				Contents.KEY_DURATION + " INTEGER, " + 
				Contents.KEY_FILE_SIZE + " INTEGER, " +
				Contents.KEY_BITDEPTH + " INTEGER, " + 
				Contents.KEY_SAMPLERATE + " INTEGER, " +
				Contents.KEY_PROTOCOL_INFO + " TEXT, " +
				Contents.KEY_DATE + " TEXT, " +
				Contents.KEY_DESCRIPTION + " TEXT, " +
				Contents.KEY_OBJECT_TYPE + " INTEGER NOT NULL, " +
				Contents.KEY_OBJECT_INDEX + " INTEGER NOT NULL, " +
				Contents.KEY_CLASS + " TEXT);";
		
		private final String CREATE_DEVICES_TABLE =
				"CREATE TABLE " + Devices.TABLE_NAME + " ( " +
				Devices.KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				Devices.KEY_UDN + " TEXT NOT NULL, " +
				Devices.KEY_HOST + " TEXT, " +
				Devices.KEY_SYSTEM_UPDATE_ID + " INTEGER DEFAULT 0, " +
				Devices.KEY_LAST_UPDATE + " TEXT);";
		
		/**
		 * These statements have no IF EXISTS, so they throw if a table is absent.
		 */
		private final String DROP_CONTENTS_TABLE = "DROP TABLE " + Contents.TABLE_NAME;
		private final String DROP_DEVICE_TABLE = "DROP TABLE " + Devices.TABLE_NAME;

		public BrowseCacheHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {		
			db.execSQL(CREATE_CONTENTS_TABLE);
			db.execSQL(CREATE_DEVICES_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Every upgrade, whatever the old and new versions, discards all cached rows in both
			// tables. It then recreates both tables with the current schema.
			db.execSQL(DROP_CONTENTS_TABLE);
			db.execSQL(DROP_DEVICE_TABLE);
			
			db.execSQL(CREATE_CONTENTS_TABLE);
			db.execSQL(CREATE_DEVICES_TABLE);
		}
		
	}
}
