/*
 * Persists download tasks and their downloadable objects in two content-provider tables,
 * Download.Tasks and Download.Objects, through the ContentResolver. Read methods turn cursor rows
 * into the read-only StoredDownloadTask and StoredDownloadObject snapshots, and write methods take
 * DownloadTaskInfo, DownloadObject or UpnpDevice values and turn them into ContentValues. A task
 * row's _id is the key that object rows carry in task_id, so insertTask writes the task row and
 * then its objects, and deleteTask removes both. Every method is static with no instance state,
 * and all but one delegating overload lock on the class. SQLExceptions are caught and printed, so
 * callers get 0, null or an empty list instead of an exception.
 */
package com.pribenix.upnp.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.provider.Download;
import com.pribenix.upnp.utils.LogHelper;
import com.pribenix.upnp.utils.StringUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Holds no state of its own; every method reads or writes the provider directly, and the
 * synchronized methods share the class object as their lock, so they run one at a time within this
 * process.
 */
public class DownloadDBManager {

    /**
     * Used as the tag for the debug log lines written by the insert, delete and update methods.
     */
    private static final String TAG = DownloadDBManager.class.getSimpleName();

    /*************
     *  Structs  *
     *************/
    public static class StoredDownloadTask {
        /**
         * Fields are set only by the constructor and read through getters, so an instance is a
         * fixed snapshot of one task row; mTaskID holds that row's _id.
         */
        private int                 mTaskID = 0;
        private String              mTitle = null;
        private String              mServerUDN = null;
        private String              mServerName = null;
        private String              mServerHost = null;
        private String              mDownloadPath = null;
        private int                 mDownloadOrder = 0;
        /**
         * Status and error code are held as enums, converted in the constructor from the integer
         * codes stored in the table.
         */
        private DownloadStatus      mStatus = null;
        private DownloadErrorCode   mErrorCode = null;

        /**
         * Takes status and error code as the raw integers read from the cursor; getTask, getTasks
         * and getTasksWithUDN pass the columns in this same order.
         */
        public StoredDownloadTask(int taskID, String title, String serverUDN,
                String serverName, String serverHost, String downloadPath,
                int downloadOrder, int status, int errorCode) {
            this.mTaskID = taskID;
            this.mTitle = title;
            this.mServerUDN = serverUDN;
            this.mServerName = serverName;
            this.mServerHost = serverHost;
            this.mDownloadPath = downloadPath;
            this.mDownloadOrder = downloadOrder;
            this.mStatus = DownloadStatus.valueOf(status);
            this.mErrorCode = DownloadErrorCode.valueOf(errorCode);
        }

        public int        getTaskID() {return this.mTaskID;}
        public String     getTitle() {return this.mTitle;}
        public String     getServerUDN() {return this.mServerUDN;}
        public String     getServerName() {return this.mServerName;}
        public String     getServerHost() {return this.mServerHost;}
        public String     getDownloadPath() {return this.mDownloadPath;}
        public int        getDownloadOrder() {return this.mDownloadOrder;}
        public DownloadStatus    getStatus() {return this.mStatus;}
        public DownloadErrorCode getErrorCode() {return this.mErrorCode;}
    }

    /**
     * Snapshot of one row of the objects table; mTaskID points at the owning task's _id and
     * mParentID at the object_id of the enclosing object, with top-level objects stored under an
     * empty parent_id.
     */
    public static class StoredDownloadObject {
        private int                 mTaskID = 0;
        private String              mParentID = null;
        private String              mObjectID = null;
        private String              mTitle = null;
        private String              mArtist = null;
        private String              mURI = null;
        /**
         * The table stores this flag as an integer 0 or 1; getObjects turns any nonzero value into
         * true.
         */
        private boolean             mIsDirectory = false;
        private String              mDownloadPath = null;
        private DownloadStatus      mStatus = null;
        private DownloadErrorCode   mErrorCode = null;

        public StoredDownloadObject(int taskID, String parentID, String objectID,
                String title, String artist, String uri, boolean isDirectory,
                String downloadPath, int status, int errorCode) {
            this.mTaskID = taskID;
            this.mParentID = parentID;
            this.mObjectID = objectID;
            this.mTitle = title;
            this.mArtist = artist;
            this.mURI = uri;
            this.mIsDirectory = isDirectory;
            this.mDownloadPath = downloadPath;
            this.mStatus = DownloadStatus.valueOf(status);
            this.mErrorCode = DownloadErrorCode.valueOf(errorCode);
        }

        public int        getTaskID() {return this.mTaskID;}
        public String     getParentID() {return this.mParentID;}
        public String     getObjectID() {return this.mObjectID;}
        public String     getTitle() {return this.mTitle;}
        public String     getArtist() {return this.mArtist;}
        public String     getURI() {return this.mURI;}
        public boolean    isDirectory() {return this.mIsDirectory;}
        public String     getDownloadPath() {return this.mDownloadPath;}
        public DownloadStatus    getStatus() {return this.mStatus;}
        public DownloadErrorCode getErrorCode() {return this.mErrorCode;}
    }

    /**
     * Initialize DB: marks waiting and downloading tasks as failed
     * @param context
     */
    public static synchronized void initDownloadDB(Context context) {
        // Only tasks in WAITING or DOWNLOADING are changed, and all of them move to FAILED with
        // error code UNKNOWN in a single update; tasks in other states and every object row are
        // left as they are.
        if(context == null)
            return;

        Uri contentUri = Download.Tasks.getContentUri();
        // Both codes are written into the selection with %d, giving "status=<waiting code> OR
        // status=<downloading code>", so the update needs no selection arguments.
        String where = String.format(Locale.US, "%s=%d OR %s=%d",
                "status", DownloadStatus.WAITING.getCode(),
                "status", DownloadStatus.DOWNLOADING.getCode());
        ContentValues values = new ContentValues();
        values.put("status", DownloadStatus.FAILED.getCode());
        values.put("error_code", DownloadErrorCode.UNKNOWN.getCode());
        // last_update is stamped with the current date string on every task write in this class,
        // so it records when the row last changed.
        values.put("last_update", StringUtils.getDateString());
        try {
            context.getContentResolver().update(contentUri, values, where, null);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Get next primary id of download task table
     * @param context
     * @return - next primary id
     */
    public static synchronized int getNextTaskID(Context context) {
        // Stays 0 when the context is null, the query throws, or the cursor has no first row.
        int             next_id = 0;
        if(context == null)
            return next_id;

        Uri contentUri = Download.Tasks.getContentUri();
        // The MAX(_id) aggregate yields one row with one column, read at index 0; if the largest
        // _id is 41, the result is 42.
        String          maxProjection = String.format(Locale.US,
                "MAX(%s)", "_id");
        String[]        projection = {
                maxProjection
        };
        Cursor c = null;
        try {

            c = context.getContentResolver().query(contentUri, projection, null, null, null);
            if(c != null && c.moveToFirst()) {
                next_id = c.getInt(0) + 1;
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        finally {
            // Closing in finally releases the cursor whether the query succeeded, returned nothing
            // or threw.
            if(c != null) {
                c.close();
            }
        }

        return next_id;
    }

    /**
     * Get next download order value of download task table
     * @param context
     * @return - next download order value
     */
    public static synchronized int getNextDownloadOrder(Context context) {
        // Same pattern as getNextTaskID, applied to download_order: a null context or failed query
        // gives 0.
        int     downloadOrder = 0;
        if(context == null)
            return 0;

        Uri contentUri = Download.Tasks.getContentUri();
        // If the highest stored download_order is 7, this returns 8; getTasks sorts on this
        // column, so a task given this value sorts last in ascending order.
        String          maxProjection = String.format(Locale.US,
                "MAX(%s)", "download_order");
        String[]        projection = {
                maxProjection
        };
        Cursor c = null;
        try {

            c = context.getContentResolver().query(contentUri, projection, null, null, null);
            if(c != null && c.moveToFirst()) {
                downloadOrder = c.getInt(0) + 1;
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        finally {
            if(c != null) {
                c.close();
            }
        }

        return downloadOrder;
    }

    /**
     * Get task specified by task id from download db
     * @param context
     * @return - download task
     */
    public static synchronized StoredDownloadTask getTask(Context context, int taskID) {
        // Stays null when the context is null, no row has this _id, or the query throws.
        StoredDownloadTask task = null;
        if(context == null)
            return task;

        Uri contentUri = Download.Tasks.getContentUri();
        // Produces "_id=?"; the task ID is bound through selectionArgs rather than written into
        // the SQL.
        String where = String.format(Locale.US, "%s=?",
                "_id", "status");
        String[] selectionArgs = {
                String.valueOf(taskID)
        };
        Cursor c = null;
        try {

            c = context.getContentResolver().query(contentUri, null, where,
                    selectionArgs, null);
            if(c != null && c.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException for a missing column, and
                // that is not an SQLException, so it propagates past the catch below to the
                // caller.
                String  title = c.getString(c.getColumnIndexOrThrow("title"));
                String  serverUDN = c.getString(c.getColumnIndexOrThrow("server_udn"));
                String  serverName = c.getString(c.getColumnIndexOrThrow("server_name"));
                String  serverHost = c.getString(c.getColumnIndexOrThrow("server_host"));
                String  downloadPath = c.getString(c.getColumnIndexOrThrow("download_path"));
                int     downloadOrder = c.getInt(c.getColumnIndexOrThrow("download_order"));
                int     status = c.getInt(c.getColumnIndexOrThrow("status"));
                int     errorCode = c.getInt(c.getColumnIndexOrThrow("error_code"));

                // The ID comes from the argument, not the row; they are equal because the query
                // filters on _id.
                task = new StoredDownloadTask(taskID, title, serverUDN, serverName,
                        serverHost, downloadPath, downloadOrder, status, errorCode);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if(c != null)
                c.close();
        }

        return task;
    }

    /**
     * Get all tasks in download db
     * @param context
     * @return - download tasks
     */
    public static synchronized List<StoredDownloadTask> getAllTasks(Context context) {
        // Delegates with ascending download order.
        return getAllTasks(context, false);
    }

    /**
     * Get all tasks in download db
     * @param context
     * @param desc - explain descending order of download tasks
     * @return - download tasks
     */
    public static synchronized List<StoredDownloadTask> getAllTasks(Context context, boolean desc) {
        // The cast is needed because a bare null would fit both the DownloadStatus and the
        // DownloadStatus[] overloads; a null status means no status filter.
        return getTasks(context, (DownloadStatus)null, desc);
    }

    /**
     * Get tasks with specific status from download db
     * @param context
     * @param status
     * @return - download tasks
     */
    public static synchronized List<StoredDownloadTask> getTasks(Context context, DownloadStatus status) {
        // Delegates with ascending download order.
        return getTasks(context, status, false);
    }

    /**
     * Get tasks with specific status from download db
     * @param context
     * @param status
     * @param desc - explain descending order of download tasks
     * @return - download tasks
     */
    public static synchronized List<StoredDownloadTask> getTasks(Context context,
            DownloadStatus status, boolean desc) {

        // Wraps a single status into a one-element array; a null status stays null, which makes
        // the array overload return every task.
        return getTasks(context, status != null ? new DownloadStatus[] {status} : null, desc);
    }

    /**
     * Get tasks with specific statuses from download db
     * @param context
     * @param statuses - download statuses
     * @param desc - explain descending order of download tasks
     * @return - download tasks
     */
    public static synchronized List<StoredDownloadTask> getTasks(Context context,
            DownloadStatus [] statuses, boolean desc) {

        // A null context yields null, while a failed or empty query yields an empty list, so
        // callers must handle both.
        if(context == null)
            return null;

        List<StoredDownloadTask> tasks = new ArrayList<StoredDownloadTask>();

        Uri contentUri = Download.Tasks.getContentUri();
        String where = null;
        String[] selectionArgs = null;
        // Results are always sorted by download_order, ascending unless desc is true, which
        // appends " DESC".
        String orderBy = "download_order" + (desc ? " DESC" : "");
        Cursor c = null;

        // Builds an OR chain of inlined codes, for example two statuses give "status=<a> OR
        // status=<b>"; a null or empty array leaves where null and returns all rows.
        if(statuses != null && statuses.length > 0) {
            StringBuilder builder = new StringBuilder();
            for(DownloadStatus theStatus: statuses) {
                if(builder.length() > 0)
                    builder.append(" OR ");
                builder.append(String.format(Locale.US, "%s=%d", "status", theStatus.getCode()));
            }
            where = builder.toString();
        }

        try {

            // selectionArgs stays null because any status codes are already inlined into where.
            c = context.getContentResolver().query(contentUri, null, where,
                    selectionArgs, orderBy);
            // moveToFirst positions on the first row before the do-while, so that row is read
            // before moveToNext advances.
            if(c != null && c.moveToFirst()) {
                do {
                    int     taskID = c.getInt(c.getColumnIndexOrThrow("_id"));
                    String  title = c.getString(c.getColumnIndexOrThrow("title"));
                    String  serverUDN = c.getString(c.getColumnIndexOrThrow("server_udn"));
                    String  serverName = c.getString(c.getColumnIndexOrThrow("server_name"));
                    String  serverHost = c.getString(c.getColumnIndexOrThrow("server_host"));
                    String  downloadPath = c.getString(c.getColumnIndexOrThrow("download_path"));
                    int     downloadOrder = c.getInt(c.getColumnIndexOrThrow("download_order"));
                    int     status = c.getInt(c.getColumnIndexOrThrow("status"));
                    int     errorCode = c.getInt(c.getColumnIndexOrThrow("error_code"));

                    StoredDownloadTask task = new StoredDownloadTask(taskID, title, serverUDN, serverName,
                            serverHost, downloadPath, downloadOrder, status, errorCode);
                    // Tasks are appended in cursor order, so the list keeps the download_order
                    // sort.
                    tasks.add(task);

                } while(c.moveToNext());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if(c != null)
                c.close();
        }

        return tasks;
    }

    /**
     * Get all tasks from specific server in download db
     * @param context
     * @param serverUDN - server UDN
     * @return - download tasks
     */
    public static synchronized List<StoredDownloadTask> getTasksWithUDN(Context context,
            String serverUDN) {
        // Delegates with ascending download order.
        return getTasksWithUDN(context, serverUDN, false);
    }

    /**
     * Get all tasks from specific server in download db
     * @param context
     * @param serverUDN - server UDN
     * @param desc - explain descending order of download tasks
     * @return - download tasks
     */
    public static synchronized List<StoredDownloadTask> getTasksWithUDN(Context context,
            String serverUDN, boolean desc) {
        // Like getTasks, a null context returns null and a failed query returns an empty list.
        if(context == null)
            return null;

        List<StoredDownloadTask> tasks = new ArrayList<StoredDownloadTask>();

        Uri contentUri = Download.Tasks.getContentUri();
        String where = null;
        String[] selectionArgs = null;
        String orderBy = "download_order" + (desc ? " DESC" : "");
        Cursor c = null;

        // A null or empty UDN leaves the query unfiltered, so every task is returned rather than
        // none.
        if(serverUDN != null && !serverUDN.isEmpty()) {
            where = String.format(Locale.US, "%s=?", "server_udn");
            selectionArgs = new String[] {serverUDN};
        }

        try {

            c = context.getContentResolver().query(contentUri, null, where,
                    selectionArgs, orderBy);
            if(c != null && c.moveToFirst()) {
                do {
                    // server_udn is read from each row, so every task keeps its stored UDN even
                    // when no filter was applied.
                    int     taskID = c.getInt(c.getColumnIndexOrThrow("_id"));
                    String  title = c.getString(c.getColumnIndexOrThrow("title"));
                    String  rowUDN = c.getString(c.getColumnIndexOrThrow("server_udn"));
                    String  serverName = c.getString(c.getColumnIndexOrThrow("server_name"));
                    String  serverHost = c.getString(c.getColumnIndexOrThrow("server_host"));
                    String  downloadPath = c.getString(c.getColumnIndexOrThrow("download_path"));
                    int     downloadOrder = c.getInt(c.getColumnIndexOrThrow("download_order"));
                    int     status = c.getInt(c.getColumnIndexOrThrow("status"));
                    int     errorCode = c.getInt(c.getColumnIndexOrThrow("error_code"));

                    StoredDownloadTask task = new StoredDownloadTask(taskID, title, rowUDN, serverName,
                            serverHost, downloadPath, downloadOrder, status, errorCode);
                    tasks.add(task);

                } while(c.moveToNext());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if(c != null)
                c.close();
        }

        return tasks;
    }

    /**
     * Get all download tasks count
     * @param context
     * @return - total count of all download tasks
     */
    public static synchronized int getAllTaskCount(Context context) {
        // The cast picks the single-status overload; null means every task is counted.
        return getTaskCount(context, (DownloadStatus)null);
    }

    /**
     * Get download tasks count with specific status value
     * @param context
     * @param status - download status value
     * @return - count of download tasks with given status value
     */
    public static synchronized int getTaskCount(Context context, DownloadStatus status) {
        // A null status becomes a null array, which the array overload treats as no filter.
        return getTaskCount(context, status != null ? new DownloadStatus[] {status} : null);
    }

    /**
     * Get download tasks count with specific statuses value
     * @param context
     * @param statuses - download statuses value
     * @return - count of download tasks with given statuses value
     */
    public static synchronized int getTaskCount(Context context, DownloadStatus[] statuses) {
        // Stays 0 when the context is null or the query fails.
        int count = 0;

        if(context == null)
            return count;

        Uri contentUri = Download.Tasks.getContentUri();
        // COUNT(*) returns one row whose only column is read at index 0; orderBy stays null
        // because one aggregate row needs no sorting.
        String        countProjection = "COUNT(*)";
        String[]      projection = {
                countProjection
        };
        String        where = null;
        String[]      selectionArgs = null;
        String        orderBy = null;
        Cursor        c = null;

        // Same OR filter as getTasks, so for one status set the count here matches the size of the
        // list getTasks returns.
        if(statuses != null && statuses.length > 0) {
            StringBuilder builder = new StringBuilder();
            for(DownloadStatus theStatus: statuses) {
                if(builder.length() > 0)
                    builder.append(" OR ");
                builder.append(String.format(Locale.US, "%s=%d", "status", theStatus.getCode()));
            }
            where = builder.toString();
        }

        try {

            c = context.getContentResolver().query(contentUri, projection, where,
                    selectionArgs, orderBy);
            if(c != null && c.moveToFirst()) {
                count = c.getInt(0);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if(c != null)
                c.close();
        }

        return count;
    }

    /**
     * Returns the object rows of one task that sit directly under one parent, ordered by _id; a
     * null context returns null and a failed query an empty list.
     */
    public static synchronized List<StoredDownloadObject> getObjects(Context context,
            int taskID, String parentID) {
        if(context == null)
            return null;

        List<StoredDownloadObject> objects = new ArrayList<StoredDownloadObject>();

        Uri contentUri = Download.Objects.getContentUri();
        String where = String.format(Locale.US, "%s=? AND %s=?",
                "task_id",
                "parent_id");
        // A null parentID is bound as "", the value insertObjects stores for objects with no
        // parent, so passing null lists a task's top-level objects.
        String[] selectionArgs = new String[] {
                String.valueOf(taskID),
                parentID != null ? parentID : ""
        };
        // Sorting by _id keeps the rows in the order the provider assigned their keys.
        String orderBy = "_id";
        Cursor c = null;
        try {

            c = context.getContentResolver().query(contentUri, null, where,
                    selectionArgs, orderBy);
            if(c != null && c.moveToFirst()) {
                do {
                    String objectID = c.getString(c.getColumnIndexOrThrow("object_id"));
                    String title = c.getString(c.getColumnIndexOrThrow("title"));
                    String artist = c.getString(c.getColumnIndexOrThrow("artist"));
                    String objectUri = c.getString(c.getColumnIndexOrThrow("uri"));
                    // Any nonzero is_directory value becomes true.
                    boolean isDirectory = c.getInt(c.getColumnIndexOrThrow("is_directory")) != 0;
                    String  downloadPath = c.getString(c.getColumnIndexOrThrow("download_path"));
                    int     status = c.getInt(c.getColumnIndexOrThrow("status"));
                    int     errorCode = c.getInt(c.getColumnIndexOrThrow("error_code"));

                    // taskID and parentID are taken from the arguments, not the row, so a null
                    // parentID stays null in the snapshot even though the row holds "".
                    StoredDownloadObject object = new StoredDownloadObject(taskID, parentID, objectID,
                            title, artist, objectUri, isDirectory, downloadPath, status, errorCode);
                    objects.add(object);

                } while (c.moveToNext());
            }

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if(c != null)
                c.close();
        }

        return objects;
    }

    /**
     * Insert task record and objects of task to download db
     * @param context
     * @param task - download task
     */
    public static synchronized void insertTask(Context context, DownloadTaskInfo task) {
        // Requires both a context and a task; otherwise nothing is written.
        if(context == null || task == null)
            return;

        // The description string is only built when debug logging is on.
        if(LogHelper.isDebug()) {
            LogHelper.d(TAG, "DownloadDB",
                    String.format(Locale.US, "insertTask - %s", task.toString()));
        }

        Uri contentUri = Download.Tasks.getContentUri();

        /* Add task to download table first */
        ContentValues values = new ContentValues();
        // _id is written explicitly from the task rather than left for the provider to assign, so
        // it equals the task_id that the task's objects carry.
        values.put("_id", task.getTaskID());
        values.put("title", task.getTaskName());
        values.put("server_udn", task.getDevice().getUDN());
        values.put("server_name", task.getDevice().getFriendlyName());
        values.put("download_path", task.getDownloadPath());
        values.put("download_order", task.getDownloadOrder());
        // A null status or error code is stored as 0.
        values.put("status", task.getStatus() != null ? task.getStatus().getCode() : 0);
        values.put("error_code", task.getErrorCode() != null ? task.getErrorCode().getCode() : 0);
        values.put("last_update", StringUtils.getDateString());

        String  descriptor = task.getDevice().getDescriptorURL();
        String  serverHost = null;
        if(descriptor != null && !descriptor.isEmpty()) {
            try {
                URL temp = new URL(descriptor);
                serverHost = temp.getHost();
                values.put("server_host", serverHost);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {

            // A failed insert is only printed; the objects below are inserted either way.
            context.getContentResolver().insert(contentUri, values);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Objects go in after the task row, using the task IDs that each DownloadObject carries.
        insertObjects(context, task.getDownloadObjects());

    }

    /**
     * Turns each DownloadObject into one row and writes them all with a single bulkInsert; a null
     * context or a null or empty collection writes nothing.
     */
    public static synchronized void insertObjects(Context context, Collection<DownloadObject> downloadObjects) {
        if(context == null || downloadObjects == null || downloadObjects.isEmpty())
            return;

        if(LogHelper.isDebug()) {
            LogHelper.d(TAG, "DownloadDB",
                    String.format(Locale.US, "insertObjects(count: %d)", downloadObjects.size()));
        }

        ArrayList<ContentValues> values_list = new ArrayList<ContentValues>();
        for(DownloadObject downloadObject: downloadObjects) {

            /* Add download objects to download db */
            ContentValues values = new ContentValues();
            values.put("task_id", downloadObject.getTaskID());
            // Objects without a parent get "" as parent_id, the value getObjects binds when asked
            // for a null parent.
            values.put("parent_id", downloadObject.getParentObject() != null ?
                    downloadObject.getParentObject().getObjectID() : "");
            values.put("object_id", downloadObject.getObjectID());
            values.put("title", downloadObject.getTitle());
            values.put("artist", downloadObject.getArtist());
            values.put("uri", downloadObject.getDownloadUri());
            // Stored as 1 or 0, the form getObjects reads back as a boolean.
            values.put("is_directory", downloadObject.isDirectory() ? 1 : 0);
            values.put("download_path", downloadObject.getDownloadPath());
            // A null status or error code is stored as 0, as in insertTask.
            values.put("status", downloadObject.getStatus() != null ?
                    downloadObject.getStatus().getCode() : 0);
            values.put("error_code", downloadObject.getErrorCode() != null ?
                    downloadObject.getErrorCode().getCode() : 0);

            values_list.add(values);
        }

        if(values_list.size() > 0) {
            Uri contentUri = Download.Objects.getContentUri();
            try {

                // One bulkInsert call sends every row together; an SQLException is printed and the
                // rows are not retried.
                context.getContentResolver().bulkInsert(contentUri,
                        values_list.toArray(new ContentValues[values_list.size()]));

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Delete task stored in download db
     * @param context
     * @param taskID - task id
     */
    public static synchronized void deleteTask(Context context, int taskID) {
        // Deletes the task row by _id and then every object row whose task_id matches.
        if(context == null)
            return;

        if(LogHelper.isDebug()) {
            LogHelper.d(TAG, "DownloadDB",
                    String.format(Locale.US, "deleteTask(Task ID: %d)", taskID));
        }

        Uri contentUri = Download.Tasks.getContentUri();
        String where = String.format(Locale.US, "%s=?", "_id");
        // The same one-element argument array serves both deletes, since both bind the same task
        // ID.
        String[] selectionArgs = new String[] {String.valueOf(taskID)};

        try {

            // If this delete throws, the exception is printed and the object rows are still
            // deleted below.
            context.getContentResolver().delete(contentUri, where, selectionArgs);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        /* Delete objects of task */
        contentUri = Download.Objects.getContentUri();
        where = String.format(Locale.US, "%s=?", "task_id");
        try {

            context.getContentResolver().delete(contentUri, where, selectionArgs);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Update status of task in download db
     * @param context
     * @param taskID - task id
     * @param status - status value in download db
     */
    public static void updateTaskStatus(Context context, int taskID, DownloadStatus status) {
        // Not synchronized itself, but the overload it calls is; passing null stores error code 0.
        updateTaskStatus(context, taskID, status, null);
    }

    /**
     * Update status of task in download db
     * @param context
     * @param taskID - task id
     * @param status - status value in download db
     * @param errorCode - error code value in download db
     */
    public static synchronized void updateTaskStatus(Context context, int taskID,
            DownloadStatus status, DownloadErrorCode errorCode) {
        // A null status writes nothing, so the call cannot blank the status column.
        if(context == null || status == null)
            return;

        if(LogHelper.isDebug()) {
            LogHelper.d(TAG, "DownloadDB",
                    String.format(Locale.US, "updateTaskStatus(Task ID: %d, Status: %s, ErrorCode: %s)",
                            taskID,
                            status != null ? status.name() : "(null)",
                            errorCode != null ? errorCode.name() : "(null)"));
        }

        Uri contentUri = Download.Tasks.getContentUri();
        String where = String.format(Locale.US, "%s=?", "_id");
        String[] selectionArgs = new String[] {String.valueOf(taskID)};

        ContentValues values = new ContentValues();
        values.put("status", status.getCode());
        // A null error code stores 0, replacing whatever code the row held before.
        values.put("error_code", errorCode != null ? errorCode.getCode() : 0);
        values.put("last_update", StringUtils.getDateString());

        try {

            // Only the row with this _id changes; an unknown ID updates zero rows without any
            // error.
            context.getContentResolver().update(contentUri, values, where, selectionArgs);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Update device information in download db
     * @param context
     * @param device - upnp device information
     * @return - number of updated tasks
     */
    public static synchronized int updateTaskWithDevice(Context context, UpnpDevice device) {
        // Returns how many task rows the provider reports as updated, or 0 for a null argument or
        // a failed update.
        int rows = 0;
        if(context == null || device == null)
            return rows;

        if(LogHelper.isDebug()) {
            LogHelper.d(TAG, "DownloadDB",
                    String.format(Locale.US, "updateTaskWithDevice(%s)", device.getFriendlyName()));
        }

        Uri contentUri = Download.Tasks.getContentUri();
        // Every task saved from a device with this UDN is matched, so one call renames all of
        // them.
        String where = String.format(Locale.US, "%s=?", "server_udn");
        String[] selectionArgs = new String[] {device.getUDN()};

        ContentValues values = new ContentValues();
        // Only server_name and last_update change; server_host and status keep their stored
        // values.
        values.put("server_name", device.getFriendlyName());
        values.put("last_update", StringUtils.getDateString());

        try {

            rows = context.getContentResolver().update(contentUri, values, where, selectionArgs);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return rows;
    }

    /**
     * Update status of download object in download db
     * @param context
     * @param taskID - task id
     * @param objectID - object id
     * @param status - status value in download db
     */
    public static synchronized void updateObjectStatus(Context context, int taskID,
            String objectID, DownloadStatus status) {
        // Delegates with a null error code, which is stored as 0.
        updateObjectStatus(context, taskID, objectID, status, null);
    }

    /**
     * Update status of download object in download db
     * @param context
     * @param taskID - task id
     * @param objectID - object id
     * @param status - status value in download db
     * @param errorCode - error code value in download db
     */
    public static synchronized void updateObjectStatus(Context context, int taskID,
            String objectID, DownloadStatus status, DownloadErrorCode errorCode) {
        // Needs a context, an object ID and a status; without any of them nothing is written.
        if(context == null || objectID == null || status == null)
            return;

        if(LogHelper.isDebug()) {
            LogHelper.d(TAG, "DownloadDB",
                    String.format(Locale.US, "updateObjectStatus(Task ID: %d, object ID: %s, Status: %s, ErrorCode: %s)",
                            taskID,
                            objectID,
                            status != null ? status.name() : "(null)",
                            errorCode != null ? errorCode.name() : "(null)"));
        }

        Uri contentUri = Download.Objects.getContentUri();
        // An object row is found by its task_id and object_id together, so the same object ID
        // under another task is left alone.
        String where = String.format(Locale.US, "%s=? AND %s=?",
                "task_id",
                "object_id");
        String[] selectionArgs = new String[] {String.valueOf(taskID), objectID};

        ContentValues values = new ContentValues();
        values.put("status", status.getCode());
        // Only status and error_code are written; object rows have no last_update stamp here,
        // unlike task rows.
        values.put("error_code", errorCode != null ? errorCode.getCode() : 0);
        try {

            // An SQLException is printed and not rethrown, so the caller cannot tell whether the
            // row changed.
            context.getContentResolver().update(contentUri, values, where, selectionArgs);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
