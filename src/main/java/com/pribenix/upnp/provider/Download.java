/*
 * Keeps a SQLite database of download tasks and the objects inside them, and exposes it as a
 * content provider. A static UriMatcher maps each of the two URIs, one per table, to a table name.
 * Every query, insert, bulk insert, delete and update resolves that name first, then works on the
 * shared database handle that onCreate opened. Successful writes notify observers on the same URI,
 * and query registers its cursors on that URI, so changes made through the provider refresh them.
 * If the database failed to open, each operation returns null or zero without touching storage.
 */
package com.pribenix.upnp.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class Download extends ContentProvider {

	public static final String AUTHORITY = "com.pribenix.upnp.provider.download";

	public static final class Tasks {
		public static final String ID              = "_id";
		public static final String TITLE           = "title";
		public static final String SERVER_UDN      = "server_udn";
		public static final String SERVER_NAME     = "server_name";
		public static final String SERVER_HOST     = "server_host";
		public static final String DOWNLOAD_PATH   = "download_path";
		public static final String DOWNLOAD_ORDER  = "download_order";
		public static final String STATUS          = "status";
		public static final String ERROR_CODE      = "error_code";
		public static final String LAST_UPDATE     = "last_update";

		private static final String NAME = "tasks";
		public static Uri getContentUri() {
			return Uri.parse("content://" + AUTHORITY + "/" + NAME);
		}

		public static String getName() {
			return NAME;
		}
	}

	/**
	 * Column names and URI for the objects table; rows point to a task through TASK_ID, but the
	 * schema declares no foreign key.
	 */
	public static final class Objects {
		public static final String ID             = "_id";
		public static final String TASK_ID        = "task_id";
		public static final String PARENT_ID      = "parent_id";
		public static final String OBJECT_ID      = "object_id";
		public static final String TITLE          = "title";
		public static final String ARTIST         = "artist";
		public static final String URI            = "uri";
		public static final String IS_DIRECTORY   = "is_directory";
		public static final String DOWNLOAD_PATH  = "download_path";
		public static final String STATUS         = "status";
		public static final String ERROR_CODE     = "error_code";

		private static final String NAME = "objects";
		public static Uri getContentUri() {
			return Uri.parse("content://" + AUTHORITY + "/" + NAME);
		}

		public static String getName() {
			return NAME;
		}
	}

	/**
	 * Codes the matcher returns for the two paths; any other URI yields UriMatcher.NO_MATCH, and
	 * every operation then leaves tableName null.
	 */
	private static final int TASKS   = 1;
	private static final int OBJECTS = 2;

	private static final UriMatcher mUriMatcher;

	static {
		mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		mUriMatcher.addURI(AUTHORITY, Tasks.getName(),  TASKS);
		mUriMatcher.addURI(AUTHORITY, Objects.getName(),   OBJECTS);
	}

	private SQLiteDatabase mDB = null;

	public class DownloadDBHelper extends SQLiteOpenHelper {

		private static final String DATABASE_NAME = "download.db";
		private static final int    DATABASE_VERSION = 1;

		/**
		 * Task ids use a plain INTEGER PRIMARY KEY, so SQLite may reuse the id of the highest
		 * deleted row; object ids use AUTOINCREMENT and are never reused.
		 */
		private final String CREATE_TABLE_TASKS =
								  "CREATE TABLE " + Tasks.getName() + " ( "
								+ Tasks.ID             + " INTEGER PRIMARY KEY, "
								+ Tasks.TITLE          + " TEXT, "
								+ Tasks.SERVER_UDN     + " TEXT NOT NULL, "
								+ Tasks.SERVER_NAME    + " TEXT, "
								+ Tasks.SERVER_HOST    + " TEXT, "
								+ Tasks.DOWNLOAD_PATH  + " TEXT NOT NULL, "
								+ Tasks.DOWNLOAD_ORDER + " INTEGER NOT NULL, "
								+ Tasks.STATUS         + " INTEGER, "
								+ Tasks.ERROR_CODE     + " INTEGER, "
								+ Tasks.LAST_UPDATE	   + " TEXT );";

		private final String CREATE_TABLE_OBJECTS =
								  "CREATE TABLE " + Objects.getName() + " ( "
								+ Objects.ID            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
								+ Objects.TASK_ID       + " INTEGER NOT NULL, "
								+ Objects.PARENT_ID     + " TEXT, "
								+ Objects.OBJECT_ID     + " TEXT NOT NULL, "
								+ Objects.TITLE         + " TEXT, "
								+ Objects.ARTIST        + " TEXT, "
								+ Objects.URI           + " TEXT, "
								+ Objects.IS_DIRECTORY  + " INTEGER NOT NULL, "
								+ Objects.DOWNLOAD_PATH + " TEXT NOT NULL, "
								+ Objects.STATUS        + " INTEGER, "
								+ Objects.ERROR_CODE    + " INTEGER );";

		private final String DROP_TABLE_TASKS   = "DROP TABLE " + Tasks.getName();
		private final String DROP_TABLE_OBJECTS = "DROP TABLE " + Objects.getName();

		public DownloadDBHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_TABLE_TASKS);
			db.execSQL(CREATE_TABLE_OBJECTS);
		}

		/**
		 * Any version change drops both tables and recreates them empty, so all stored tasks and
		 * objects are lost.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL(DROP_TABLE_TASKS);
			db.execSQL(DROP_TABLE_OBJECTS);

			db.execSQL(CREATE_TABLE_TASKS);
			db.execSQL(CREATE_TABLE_OBJECTS);
		}
	}


	@Override
	public boolean onCreate() {
		DownloadDBHelper databaseHelper = new DownloadDBHelper(getContext());
		try {
			mDB = databaseHelper.getWritableDatabase();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}

		// Returning false tells the platform the provider failed to start; each method below also
		// checks mDB itself.
		return (mDB != null);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = null;

		if (mDB != null) {
			String tableName = null;

			// For example, the tasks URI yields TASKS and the table tasks; an unmatched URI leaves
			// tableName null, and the method returns null.
			switch (mUriMatcher.match(uri)) {
				case TASKS:
					tableName = Tasks.getName();
					break;

				case OBJECTS:
					tableName = Objects.getName();
					break;
			}

			if (tableName != null) {
				SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
				sqlBuilder.setTables(tableName);
				c = sqlBuilder.query(mDB, projection, selection, selectionArgs, null, null, sortOrder);

				if (c != null) {
					// Registering the request URI lets the notifyChange calls in the write methods
					// below mark this cursor's data as changed.
					c.setNotificationUri(getContext().getContentResolver(), uri);
				}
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
				case TASKS:
					tableName = Tasks.getName();
					break;

				case OBJECTS:
					tableName = Objects.getName();
					break;
			}

			if (tableName != null) {
				// insert returns -1 on failure, and then no change is announced; the method
				// returns the request URI as given, with no row id appended, even when the URI
				// matched no table.
				long rowID = mDB.insert(tableName, null, values);
				if (rowID >= 0) {
					getContext().getContentResolver().notifyChange(uri, null);
				}
			}
		} else {
			uri = null;
		}

		return uri;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] valuesArray) {
		int result = 0;

		if (mDB != null) {
			String tableName = null;

			switch (mUriMatcher.match(uri)) {
				case TASKS:
					tableName = Tasks.getName();
					break;

				case OBJECTS:
					tableName = Objects.getName();
					break;
			}

			if (tableName != null) {
				mDB.beginTransaction();
				try {
					for (ContentValues values : valuesArray) {
						// insertOrThrow throws on a failed row, so one bad entry ends the loop.
						// With three values where the second breaks a NOT NULL column, result
						// reaches 1 and the catch resets it to 0. endTransaction then rolls back
						// the first row, because setTransactionSuccessful was never reached.
						long rowID = mDB.insertOrThrow(tableName, null, values);
						if (rowID >= 0) {
							result++;
						}
					}

					mDB.setTransactionSuccessful();
					getContext().getContentResolver().notifyChange(uri, null);
				} catch (Exception e) {
					result = 0;
					e.printStackTrace();
				} finally {
					mDB.endTransaction();
				}
			}
		}

		return result;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int result = 0;

		if (mDB != null) {
			String tableName = null;

			switch (mUriMatcher.match(uri)) {
				case TASKS:
					tableName = Tasks.getName();
					break;

				case OBJECTS:
					tableName = Objects.getName();
					break;
			}

			if (tableName != null) {
				// A null selection deletes every row of the table; observers are notified only
				// when at least one row was removed.
				result = mDB.delete(tableName, selection, selectionArgs);
				if (result > 0) {
					getContext().getContentResolver().notifyChange(uri, null);
				}
			}
		}

		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int result = 0;

		if (mDB != null) {
			String tableName = null;

			switch (mUriMatcher.match(uri)) {
				case TASKS:
					tableName = Tasks.getName();
					break;

				case OBJECTS:
					tableName = Objects.getName();
					break;
			}

			if (tableName != null) {
				// Returns the number of changed rows; zero rows, or an unmatched URI, sends no
				// notification.
				result = mDB.update(tableName, values, selection, selectionArgs);
				if (result > 0) {
					getContext().getContentResolver().notifyChange(uri, null);
				}
			}
		}

		return result;
	}
}
