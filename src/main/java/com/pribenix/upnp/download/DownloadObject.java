/*
 * Describes one node of a download tree: a directory built from a UPnP Container or a file built
 * from a MusicTrack, either restored from a database record or copied from another node. Each node
 * keeps its parent, its children and a cursor into them; DownloadBrowser adds children with
 * addChildObject and walks them with hasNextChildObject and nextChildObject, and reset rewinds
 * every cursor in the subtree. validate gates the file path that getDownloadFullPath builds, and
 * equals compares task ID and object ID.
 */
package com.pribenix.upnp.download;

import com.pribenix.upnp.download.DownloadDBManager.StoredDownloadObject;
import com.pribenix.upnp.utils.PathUtils;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.MusicTrack;

public class DownloadObject {
	private int mTaskID = 0;
	private DownloadObject mParentObject = null;
	private String mObjectID = null;
	private String mTitle = null;
	private String mArtist = null;
	private String mDownloadUri = null;
	private String mDownloadPath = null;
	private String mDownloadFullPath = null;
	private boolean mIsDirectory = false;
	private int mDownloadPercentage = 0;
	private ArrayList<DownloadObject> mChildObjects = new ArrayList<DownloadObject>();
	/**
	 * Cursor for nextChildObject, held per object, so a walk that climbs back to a parent resumes
	 * where it stopped.
	 */
	private AtomicInteger mNextObjectIndex = new AtomicInteger();
	private DownloadStatus mStatus = DownloadStatus.WAITING;
	private DownloadErrorCode mErrorCode = null;
	
	public DownloadObject(int taskID, DownloadObject parentObject, DIDLObject object, String downloadPath) {
		mTaskID = taskID;
		mParentObject = parentObject;
		mDownloadPath = downloadPath;
		
		// Containers become directories without a URI; music tracks take the first artist's name
		// and the first resource's value as the download URI, and any other type throws
		// IllegalArgumentException.
		if (object instanceof Container) {
			Container container = (Container)object;
			mObjectID = container.getId();
			mTitle = container.getTitle();
			mIsDirectory = true;
		} else if (object instanceof MusicTrack) {
			MusicTrack musicTrack = (MusicTrack)object;
			mObjectID = musicTrack.getId();
			mTitle = musicTrack.getTitle();
			if (musicTrack.getFirstArtist() != null) {
				mArtist = musicTrack.getFirstArtist().getName();
			}
			
			Res resource = musicTrack.getFirstResource();
			if (null != resource) {
				mDownloadUri = resource.getValue();
			}
		} else {
			throw new IllegalArgumentException("Invalid Object");
		}
	}
	
	/**
	 * Restores status and error code as saved, which lets DownloadBrowser skip browsing a
	 * directory already SUCCESSFUL; a null record leaves every field at its default, which fails
	 * validate.
	 */
	public DownloadObject(DownloadObject parentObject, StoredDownloadObject downloadObject) {
		mParentObject = parentObject;
		
		if (downloadObject != null) {
			mTaskID = downloadObject.getTaskID();
			mObjectID = downloadObject.getObjectID();
			mTitle = downloadObject.getTitle();
			mArtist = downloadObject.getArtist();
			mDownloadUri = downloadObject.getURI();
			mDownloadPath = downloadObject.getDownloadPath();
			mIsDirectory = downloadObject.isDirectory();
			mStatus = downloadObject.getStatus();
			mErrorCode = downloadObject.getErrorCode();
		}
	}
	
	/**
	 * Copies identity and path fields only, so status stays WAITING and children and cursor start
	 * empty; a null parent keeps the source's parent.
	 */
	public DownloadObject(DownloadObject object, DownloadObject parentObject) {
		if (object != null) {
			mParentObject = (parentObject != null ? parentObject : object.getParentObject());
			mTaskID = object.getTaskID();
			mObjectID = object.getObjectID();
			mTitle = object.getTitle();
			mArtist = object.getArtist();
			mDownloadUri = object.getDownloadUri();
			mDownloadPath = object.getDownloadPath();
			mIsDirectory = object.isDirectory();
		}
	}
	
	public DownloadObject(DownloadObject object) {
		this(object, (DownloadObject)null);
	}
	
	public synchronized void reset() {
		mNextObjectIndex.set(0);

		for (DownloadObject childObject : mChildObjects) {
			childObject.reset();
		}
	}
	
	public int getTaskID() {
		return mTaskID;
	}
	
	public DownloadObject getParentObject() {
		return mParentObject;
	}
	
	public String getObjectID() {
		return mObjectID;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public String getArtist() {
		return mArtist;
	}
	
	public String getDownloadUri() {
		return mDownloadUri;
	}
	
	public String getDownloadPath() {
		return mDownloadPath;
	}
	
	/**
	 * Computed once and cached, and null while validate fails. For a file, query and fragment are
	 * cut from the URI before its extension is taken; if the title does not already end in it, the
	 * artist and the extension are appended. Example: title Song, artist Band and a URI ending in
	 * /a.mp3?x=1 give Song - Band.mp3, while title Song.mp3 stays Song.mp3 with no artist added.
	 */
	public String getDownloadFullPath() {
		if (null == mDownloadFullPath && validate()) {
			String downloadFilename = mTitle;
			
			if (!isDirectory()) {
				String uriPathExtension = PathUtils.getPathExtension(mDownloadUri.replaceFirst("[?#].*", ""));
				
				if (null != uriPathExtension && !uriPathExtension.isEmpty()) {
					if (!downloadFilename.endsWith("." + uriPathExtension)) {
						if (null != mArtist && !mArtist.isEmpty()) {
							downloadFilename += " - " + mArtist;
						}
						downloadFilename += ("." + uriPathExtension);
					}
				}
			}
			
			downloadFilename = PathUtils.getSafeFilename(downloadFilename);
			// Normalize the file name to NFC form
			downloadFilename = Normalizer.normalize(downloadFilename, Normalizer.Form.NFC);
			
			mDownloadFullPath = PathUtils.appendPathComponent(mDownloadPath, downloadFilename);
		}
		
		return mDownloadFullPath;
	}
	
	public boolean isDirectory() {
		return mIsDirectory;
	}
	
	public synchronized int getDownloadPercentage() {
		return mDownloadPercentage;
	}
	
	public synchronized void setDownloadPercentage(int percentage) {
		mDownloadPercentage = percentage;
	}
	
	public synchronized boolean addChildObject(DownloadObject object) {
		boolean result = false;
		
		// contains uses equals, so a child with the same task ID and object ID is rejected and
		// false is returned; DownloadBrowser relies on this to skip objects already restored from
		// the database.
		if (null != object && !mChildObjects.contains(object)) {
			mChildObjects.add(object);
			result = true;
		}
		
		return result;
	}
	
	public synchronized boolean hasNextChildObject() {
		return mNextObjectIndex.get() < mChildObjects.size();
	}
	
	public synchronized DownloadObject nextChildObject() {
		// Returns the child at the cursor and advances it, or null once all children have been
		// returned.
		return (hasNextChildObject() ? mChildObjects.get(mNextObjectIndex.getAndIncrement()) : null);
	}
	
	public synchronized DownloadStatus getStatus() {
		return mStatus;
	}
	
	public synchronized DownloadErrorCode getErrorCode() {
		return mErrorCode;
	}
	
	public synchronized void setStatus(DownloadStatus status) {
		if (null != status) {
			mStatus = status;
		}
	}
	
	/**
	 * The error code is overwritten even with null, clearing an earlier one; a null status leaves
	 * both fields unchanged.
	 */
	public synchronized void setStatus(DownloadStatus status, DownloadErrorCode errorCode) {
		if (null != status) {
			mStatus = status;
			mErrorCode = errorCode;
		}
	}
	
	/**
	 * Object ID, title and download path must be non-empty, and a download URI is needed only for
	 * files.
	 */
	public boolean validate() {
		if (	null == mObjectID || mObjectID.isEmpty() ||
				null == mTitle || mTitle.isEmpty() ||
				(!mIsDirectory && (null == mDownloadUri || mDownloadUri.isEmpty())) ||
				null == mDownloadPath || mDownloadPath.isEmpty()
			) {
			
			return false;
		} else {
			return true;
		}
	}
	
	@Override
	public boolean equals(Object object) {
		// When the other object's ID is null, this falls back to identity comparison.
		if (object != null && object instanceof DownloadObject) {
			DownloadObject downloadObject = (DownloadObject)object;
			String downloadObjectID = downloadObject.getObjectID();
			
			if (downloadObjectID != null) {
				return (downloadObject.getTaskID() == mTaskID && downloadObjectID.equals(mObjectID));
			}
		}
		
		return super.equals(object);
	}
	
	@Override
	public int hashCode() {
		// Every object that fails validate hashes to 0.
		return validate() ? (31 * mTaskID + mObjectID.hashCode()) : 0;
	}
	
	@Override
	public String toString() {
		// Directories print with a trailing slash, files as the bare title.
		if (validate()) {
			return mTitle + (mIsDirectory ? "/" : "");
		}
		
		return super.toString();
	}
}
