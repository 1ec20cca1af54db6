/*
 * Loads the direct children of one ContentDirectory object, page by page, and keeps a local browse
 * cache (BrowseCacheHelper) in step with the server. startCommand checks the device, service and
 * action, then serves the first page from the cache when it holds rows, or asks the server for
 * one. continueCommand serves each later page, from the cache while cached rows remain and then
 * from the server. The Browse callback converts each reply, adds it to the cache only when it
 * extends the cached run, and passes it to the listener. A static lock serialises this shared
 * counter state across all browse commands.
 */
package com.pribenix.upnp.control.action.contentdirectory;

import android.content.Context;
import android.os.Environment;

import com.pribenix.upnp.control.action.AbstractActionCommand;
import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.model.didl.DIDLObjectBuilder;
import com.pribenix.upnp.provider.BrowseCacheHelper;
import com.pribenix.upnp.utils.LogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Action;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.support.contentdirectory.callback.Browse;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;

public class BrowseActionCommand extends AbstractActionCommand<BrowseActionCommandListener> {
    private final String SERVICE_NAME = "ContentDirectory";
    private final String ACTION_NAME = "Browse";

    private final String ROOT_OBJECT_ID = "0";
    /**
     * The first request asks for 100 children; every later page asks for 200.
     */
    private final long START_CONTENTS_COUNT = 100;
    private final long CONTINUE_CONTENTS_COUNT = 200;

    private final int MAX_RETRY_COUNT = 5;

    /**
     * Static, so the start, continue and reply handling of every BrowseActionCommand in the
     * process run one at a time against the shared cache.
     */
    private static Object mLocker = new Object();

    private String mUDN = null;
    private Service mService = null;

    private String mObjectID = null;
    private boolean mRefresh = false;

    /**
     * -1 means the child total is unknown; otherwise it is the total from the cache or the latest
     * server reply.
     */
    private long mTotalMatches = -1;
    /**
     * How many children are known to be in the cache, or have been received from the server in
     * this run; cache reads stop at this index.
     */
    private long mNumberReturned = 0;
    /**
     * Index of the next child to request, from the cache or the server.
     */
    private long mStartingIndex = 0;
    private Long mRequestedCount = 0L;

    /**
     * Counts failures across the whole command, not per page, so at most 5 retries are made in
     * total.
     */
    private int mRetryCount = 0;

    // XML DEBUG
    private boolean DEBUG_BROWSE_XML = false;

    /**
     * Non-null only when DEBUG_BROWSE_XML is set; raw Result XML of each page is appended to it.
     */
    private FileOutputStream mXmlOutputStream = null;

    public BrowseActionCommand(Context context, ControlPoint controlPoint, UpnpDevice targetDevice,
            String objectID, boolean refresh) {
        super(context, controlPoint, targetDevice);

        mObjectID = objectID;
        mRefresh = refresh;
    }

    @Override
    protected void startCommand() {
        synchronized(mLocker) {
            // Check parameters
            if (mContext == null || mTargetDevice == null) {
                doTerminate(null);
                return;
            }

            mUDN = mTargetDevice.getUDN();
            if (mUDN == null || mUDN.isEmpty()) {
                doTerminate(null);
                return;
            }

            mService = getService();
            Action action = getAction();
            if (mService == null || action == null) {
                doTerminate(null);
                return;
            }

            // Initialize variables
            if (mObjectID == null || mObjectID.isEmpty()) {
                // A null or empty object ID browses the root container "0".
                mObjectID = ROOT_OBJECT_ID;
            }

            mStartingIndex = 0;
            mRequestedCount = START_CONTENTS_COUNT;

            // Get total child count
            Long totalMatches = BrowseCacheHelper.getChildCount(mContext, mUDN, mObjectID);
            // A null count means the parent has no cache entry; for the root the object row is
            // inserted first, and in both cases the total is treated as unknown.
            if (null == totalMatches) {
                if (ROOT_OBJECT_ID.equals(mObjectID)) {
                    BrowseCacheHelper.insertRootObject(mContext, mUDN);
                }

                totalMatches = -1L;
            }
            mTotalMatches = totalMatches;

            // Get count stored into cache
            mNumberReturned = BrowseCacheHelper.getCachedChildCount(mContext, mUDN, mObjectID);

            // Cached children are dropped on refresh, or when the cache holds more rows than the
            // stored total, which includes an unknown total (-1) with any cached rows, e.g. total
            // -1 and 40 cached rows.
            if (mRefresh ||
                    (mNumberReturned > 0 && mTotalMatches < mNumberReturned)) {
                // Delete cached objects for reobtain
                BrowseCacheHelper.deleteChildObjects(mContext, mUDN, mObjectID);
                mNumberReturned = 0;
            }

            if (LogHelper.isDebug()) {
                LogHelper.d(TAG, "startCommand", String.format(Locale.US,
                        "Start browse contents - ObjectID(%s), StartingIndex(%d), RequestedCount(%d), UDN(%s)",
                        mObjectID, mStartingIndex, mRequestedCount, mUDN));
            }

            // Cache first: with cached rows, up to 100 are served from index 0 and no server
            // request is made for this page.
            if (mNumberReturned > 0) {
                List<DIDLObject> objectList = BrowseCacheHelper.getChildObjects(mContext, mUDN,
                        mObjectID, mRequestedCount, mStartingIndex);

                if (objectList != null && objectList.size() > 0) {
                    if (LogHelper.isDebug()) {
                        LogHelper.d(TAG, "startCommand", String.format(Locale.US,
                                "Queried child objects from cache(%d/%d)",
                                mStartingIndex + objectList.size(), mNumberReturned));
                    }

                    callbackChildObjects(objectList);

                    mStartingIndex += objectList.size();

                    mRequestedCount = CONTINUE_CONTENTS_COUNT;

                    doContinue();
                    return;
                }
            }

            if (LogHelper.isDebug()) {
                LogHelper.d(TAG, "startCommand", String.format(Locale.US,
                        "Request child objects to server(%d-%d)",
                        mStartingIndex, (mStartingIndex + mRequestedCount - 1)));
            }

            // Nothing usable came from the cache, so the count restarts at 0 and grows with each
            // server reply.
            mNumberReturned = 0;

            // XML DEBUG
            mXmlOutputStream = createXmlOutputStream();

            browseDirectChildren(mService, mUDN, mObjectID, mStartingIndex, mRequestedCount);
        }
    }

    @Override
    protected void continueCommand() {
        synchronized(mLocker) {
            if (LogHelper.isDebug()) {
                LogHelper.d(TAG, "continueCommand", String.format(Locale.US,
                        "Continue browse contents - ObjectID(%s), StartingIndex(%d), RequestedCount(%d), UDN(%s)",
                        mObjectID, mStartingIndex, mRequestedCount, mUDN));
            }

            // Cached rows remain past the current index, so they are read before going to the
            // server; e.g. 250 cached rows are served as 100, then 150, then the total check ends
            // the run.
            if (mStartingIndex < mNumberReturned) {
                String udn = mTargetDevice.getUDN();

                List<DIDLObject> objectList = BrowseCacheHelper.getChildObjects(mContext, udn,
                        mObjectID, mRequestedCount, mStartingIndex);

                if (objectList != null && objectList.size() > 0) {
                    if (LogHelper.isDebug()) {
                        LogHelper.d(TAG, "continueCommand", String.format(Locale.US,
                                "Queried child objects from cache(%d/%d)",
                                mStartingIndex + objectList.size(), mNumberReturned));
                    }

                    callbackChildObjects(objectList);

                    mStartingIndex += objectList.size();

                    mRequestedCount = CONTINUE_CONTENTS_COUNT;

                    doContinue();
                    return;
                }
                else {
                    // The cache ran dry early; if the known total is already reached, there is
                    // nothing left to fetch.
                    if (mTotalMatches != -1 && mNumberReturned >= mTotalMatches) {
                        if (LogHelper.isDebug()) {
                            LogHelper.d(TAG, "continueCommand", "Queried all object from cache. Terminate!");
                        }

                        doTerminate(null);
                        return;
                    }

                    // Resume the server browse at the end of the cached run.
                    mStartingIndex = mNumberReturned;
                }
            }

            // With a known total that has been reached, the run ends; otherwise the next page is
            // requested from the server.
            if (mTotalMatches != -1 && mNumberReturned >= mTotalMatches) {
                if (LogHelper.isDebug()) {
                    LogHelper.d(TAG, "continueCommand", "Received All. Terminate!");
                }

                doTerminate(null);
            }
            else {
                if (LogHelper.isDebug()) {
                    LogHelper.d(TAG, "continueCommand", String.format(Locale.US,
                            "Request child objects to server(%d-%d)",
                            mStartingIndex, (mStartingIndex + mRequestedCount - 1)));
                }

                browseDirectChildren(mService, mUDN, mObjectID, mStartingIndex, mRequestedCount);
            }
        }
    }

    private void browseDirectChildren(final Service service, final String udn, final String objectID,
            final long startingIndex, final Long requestedCount) {
        if (service == null || mControlPoint == null) {
            doTerminate(null);
            return;
        }

        if (LogHelper.isDebug()) {
            LogHelper.d(TAG, "BrowseDirectChildren", String.format(Locale.US,
                    "ObjectID(%s), StartingIndex(%d), RequestedCount(%d), UDN(%s)",
                    objectID, startingIndex, requestedCount, udn));
        }

        // Asks the server for direct children of objectID with the "*" filter, starting at
        // startingIndex and limited to requestedCount entries.
        ActionCallback browseActionCallback = new Browse(service, objectID, BrowseFlag.DIRECT_CHILDREN,
                "*", startingIndex, requestedCount) {

            @Override
            public void received(ActionInvocation actionInvocation, DIDLContent didl) {
                // A null looper means the command has already quit, so late replies and failures
                // are ignored.
                if (mLooper == null) {
                    return;
                }

                synchronized(mLocker) {
                    // Create DIDL object list
                    ArrayList<DIDLObject> objectList = new ArrayList<>();

                    // Containers come before items in the list; objects DIDLObjectBuilder cannot
                    // convert are kept as the raw jupnp objects.
                    List<Container> containers = didl.getContainers();
                    if (containers != null) {
                        for (Container container : containers) {
                            DIDLObject newObj = DIDLObjectBuilder.build(container);
                            if (newObj != null) {
                                objectList.add(newObj);
                            }
                            else {
                                objectList.add(container);
                            }
                        }
                    }

                    List<Item> items = didl.getItems();
                    if (items != null) {
                        for (Item item : items) {
                            DIDLObject newObj = DIDLObjectBuilder.build(item);
                            if (newObj != null) {
                                objectList.add(newObj);
                            }
                            else {
                                objectList.add(item);
                            }
                        }
                    }

                    // NumberReturned is only logged; the page size used below is the size of the
                    // built list.
                    UnsignedIntegerFourBytes numberReturnedOut = (UnsignedIntegerFourBytes)actionInvocation.getOutput("NumberReturned").getValue();
                    UnsignedIntegerFourBytes totalMatchesOut = (UnsignedIntegerFourBytes)actionInvocation.getOutput("TotalMatches").getValue();

                    if (LogHelper.isDebug()) {
                        LogHelper.d(TAG, "Browse ActionCallback", String.format(Locale.US,
                                "Received DIDL - NumberReturned(%s), TotalMatches(%s)",
                                numberReturnedOut != null ? numberReturnedOut.toString() : "unknown",
                                totalMatchesOut != null ? totalMatchesOut.toString() : "unknown"));
                    }

                    // A missing TotalMatches output, or 0 with a non-empty page, is treated as
                    // -1 (unknown). It is still written to the cache below if it differs.
                    long totalMatches = -1;
                    // E.g. TotalMatches 0 with 20 objects gives -1, while TotalMatches 0 with an
                    // empty page gives 0.
                    if (totalMatchesOut != null && (totalMatchesOut.getValue() != 0 || objectList.isEmpty())) {
                        totalMatches = totalMatchesOut.getValue();
                    }

                    // Increase received item count
                    mNumberReturned += objectList.size();

                    // Check and Update total child count of object
                    if (mTotalMatches != totalMatches) {
                        // Total matches count changed!
                        if (LogHelper.isDebug()) {
                            LogHelper.d(TAG, "Browse ActionCallback", String.format(Locale.US,
                                    "Update child count (%s : %d->%d)", objectID, mTotalMatches, totalMatches));
                        }

                        BrowseCacheHelper.updateChildCount(mContext, udn, objectID, totalMatches);
                        mTotalMatches = totalMatches;
                    }

                    // A non-empty page with a total other than 0 continues paging from the new
                    // count with pages of 200.
                    if (totalMatches !=0 && objectList.size() > 0) {
                        mStartingIndex = mNumberReturned;
                        mRequestedCount = CONTINUE_CONTENTS_COUNT;

                        // XML DEBUG
                        if (mXmlOutputStream != null) {
                            try {
                                String result = actionInvocation.getOutput("Result").getValue().toString();
                                StringBuilder buf = new StringBuilder();

                                if (startingIndex > 0) {
                                    buf.append("\n\n");
                                }
                                // Each page in the debug file is prefixed with its index range,
                                // e.g. "<!-- [100 - 299] -->", with blank lines between pages.
                                buf.append(String.format(Locale.US, "<!-- [%d - %d] -->\n",
                                        startingIndex, (startingIndex + objectList.size() - 1)));
                                buf.append(result);

                                mXmlOutputStream.write(buf.toString().getBytes());
                            }
                            catch (Exception e) {
                            }
                        }

                        // Check object id is cached
                        long cached = BrowseCacheHelper.getCachedChildCount(mContext, udn, objectID);
                        // The page is stored only when it starts exactly at the end of the cached
                        // run, e.g. cache 100 rows and page starting at 100; otherwise the cache
                        // holds a different run and is left alone.
                        if (cached == startingIndex) {
                            // Insert child objects
                            if (LogHelper.isDebug()) {
                                LogHelper.d(TAG, "Browse ActionCallback", String.format(Locale.US,
                                        "Insert child objects to cache (%d/%d)", mNumberReturned, mTotalMatches));
                            }

                            BrowseCacheHelper.bulkInsertChildObjects(mContext, udn, objectID,
                                    startingIndex, objectList);
                        }
                        else {
                            if (LogHelper.isDebug()) {
                                LogHelper.d(TAG, "Browse ActionCallback", String.format(Locale.US,
                                        "Cannot insert child objects to cache (cached : %d, received : %d-%d)",
                                        cached, startingIndex, (startingIndex + objectList.size() - 1)));
                            }

                            // The count falls back to what the cache really holds, so later cache
                            // reads stop at its end; mStartingIndex was already advanced past this
                            // page.
                            mNumberReturned = cached;
                        }

                        // Callback for child objects
                        callbackChildObjects(objectList);

                        // E.g. total 250: the reply for 100-299 brings 150 objects, the index
                        // becomes 250 and the run ends; an unknown total always asks for another
                        // page.
                        if (mTotalMatches == -1 || mStartingIndex < mTotalMatches) {
                            doContinue();
                        }
                        else {
                            if (LogHelper.isDebug()) {
                                LogHelper.d(TAG, "Browse ActionCallback", "Received All. Terminate!");
                            }

                            doTerminate(null);
                        }
                    }
                    else {
                        if (LogHelper.isDebug()) {
                            LogHelper.d(TAG, "Browse ActionCallback", "No Contents or Received All. Terminate!");
                        }

                        // An empty page with an unknown total ends paging, so the number received
                        // so far is stored as the child count.
                        if (mTotalMatches == -1) {
                            if (LogHelper.isDebug()) {
                                LogHelper.d(TAG, "Browse ActionCallback", String.format(Locale.US,
                                        "Update child count (%s : %d->%d)",
                                        objectID, mTotalMatches, mNumberReturned));
                            }

                            BrowseCacheHelper.updateChildCount(mContext, udn, objectID, mNumberReturned);
                            mTotalMatches = mNumberReturned;
                        }

                        doTerminate(null);
                    }
                }
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                if (mLooper == null) {
                    return;
                }

                if (LogHelper.isDebug()) {
                    LogHelper.d(TAG, "Browse ActionCallback",
                            "Failed browse action - " + defaultMsg + ")");
                }

                // Failures before the retry limit re-send the same page request; once the limit is
                // reached, the command ends with the invocation's failure.
                if (mRetryCount >= MAX_RETRY_COUNT) {
                    if (LogHelper.isDebug()) {
                        LogHelper.d(TAG, "Browse ActionCallback", "Exceeded retry count. Terminate!");
                    }
                    doTerminate(invocation.getFailure());
                }
                else {
                    if (LogHelper.isDebug()) {
                        LogHelper.d(TAG, "Browse ActionCallback",
                                "Retry browse action(" + (mRetryCount + 1) + ")");
                    }

                    // Retry to browse direct children
                    browseDirectChildren(service, udn, objectID, startingIndex, requestedCount);
                    mRetryCount++;
                }
            }

            @Override
            public void updateStatus(Status status) {
                if (LogHelper.isDebug()) {
                    LogHelper.d(TAG, "Browse ActionCallback",
                            "Updated status(" + status.getDefaultMessage() + ")");
                }
            }
        };

        mControlPoint.execute(browseActionCallback);
    }

    /**
     * Empty lists and a missing listener are skipped; mUserData goes back to the listener
     * unchanged.
     */
    private void callbackChildObjects(List<DIDLObject> objectList) {
        if (null != mListener && objectList.size() > 0) {
            mListener.received(mTargetDevice, objectList, mUserData);
        }
    }

    @Override
    protected synchronized void quit() {
        super.quit();

        if (mXmlOutputStream != null) {
            try {
                mXmlOutputStream.close();
            } catch (IOException e) {
            }
            finally {
                mXmlOutputStream = null;
            }
        }
    }

    @Override
    protected String getServiceName() {
        return SERVICE_NAME;
    }

    @Override
    protected String getActionName() {
        return ACTION_NAME;
    }

    // XML DEBUG
    private FileOutputStream createXmlOutputStream() {
        // Only with DEBUG_BROWSE_XML set; the file browse.xml at the external storage root is
        // truncated on each start, and any error gives null.
        if (DEBUG_BROWSE_XML) {
            try {
                String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                        "/browse.xml";
                File file = new File(filepath);

                return new FileOutputStream(file);
            }
            catch (Exception e) {
            }
        }

        return null;
    }
}
