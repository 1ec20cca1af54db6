/*
 * Parses a '$'-separated object ID into segments. The first segment picks a TopContainer, and the
 * later segments are read by position according to that container's element list. "0" is the root
 * and has no container. For FOLDERS IDs the last segment is a file ID. A numeric file ID may be
 * preceded by a parent folder segment. A non-numeric one is URI-decoded into a path, whose parent
 * comes from PathUtils. getParentObjectID reverses this to build the parent ID.
 */
package com.pribenix.upnp.model.types;

import android.net.Uri;
import android.text.TextUtils;

import com.pribenix.upnp.utils.PathUtils;
import com.pribenix.upnp.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import static com.pribenix.upnp.model.types.ObjectIDComponents.ALBUM_ID;
import static com.pribenix.upnp.model.types.ObjectIDComponents.ARTIST_ID;
import static com.pribenix.upnp.model.types.ObjectIDComponents.AUDIO_ID;
import static com.pribenix.upnp.model.types.ObjectIDComponents.GENRE_ID;
import static com.pribenix.upnp.model.types.ObjectIDComponents.PLAYLIST_ID;
import static com.pribenix.upnp.model.types.ObjectIDComponents.STORAGE_TYPE_ID;

public class ObjectIDDescriptor {

    /**
     * ALL and ROOT share the value "0". PARENT_OF_ROOT is what getParentObjectID returns for the
     * root.
     */
    public static final String ALL = "0";
    public static final String ROOT = "0";
    public static final String PARENT_OF_ROOT = "-1";

    public static final char SEPARATOR = '$';


    private String mObjectID = null;
    private String[] mObjectIDArray = null;
    private ObjectIDComponents.TopContainer mTopContainer = null;
    private boolean mRoot = false;

    /**
     * These three are set only for FOLDERS IDs that carry a segment after the storage type.
     */
    private String mFoldersParentFolderID = null;
    private String mFoldersFileID = null;
    private boolean mFoldersFileIDIsPath = false;


    /**
     * A null or empty ID throws NullPointerException, so mObjectID is never null afterwards.
     */
    public ObjectIDDescriptor(String objectID) {
        if (objectID == null || objectID.isEmpty()) {
            throw new NullPointerException("objectID must not be null or empty!");
        }

        this.mObjectID = objectID;
        this.mObjectIDArray = splitObjectID(objectID);

        // The root is detected first and gets no top container, so validate() relies on mRoot for
        // it.
        if (ROOT.equals(mObjectID)) {
            mRoot = true;
        } else {
            int depth = getDepth();
            if (mObjectIDArray != null && depth > 0) {
                // First element of the object id is the top container
                mTopContainer = ObjectIDComponents.TopContainer.valueOfID(mObjectIDArray[0]);
                if (mTopContainer == ObjectIDComponents.TopContainer.FOLDERS) {
                    // For FOLDERS the storage type is at index 1, so a file segment exists only
                    // when depth exceeds 2. In "6$1$10$42", the file ID is "42" and the parent is
                    // "10". In "6$1$42" the file ID is "42" with no parent.
                    int idx = mTopContainer.indexOfElement(STORAGE_TYPE_ID);
                    if (depth > idx + 1) {
                        mFoldersFileID = mObjectIDArray[mObjectIDArray.length - 1];
                        // The parent segment is read only when StringUtils.isNumeric accepts the
                        // file segment. Otherwise the segment is treated as an encoded path.
                        if (StringUtils.isNumeric(mFoldersFileID)) {
                            if (depth > idx + 2) {
                                mFoldersParentFolderID = mObjectIDArray[mObjectIDArray.length - 2];
                            }
                        } else {
                            mFoldersFileID = Uri.decode(mFoldersFileID);
                            mFoldersFileIDIsPath = true;
                            mFoldersParentFolderID = PathUtils.removeLastPathComponent(mFoldersFileID);
                        }
                    }
                }
            }
        }
    }

    public String getObjectID() {
        return mObjectID;
    }

    public String[] getObjectIDArray() {
        return mObjectIDArray;
    }

    public boolean isRoot() {
        return mRoot;
    }

    public ObjectIDComponents.TopContainer getTopContainer() {
        return mTopContainer;
    }

    /**
     * indexOfElement's 1-based position equals the array index, and depth > idx ensures that
     * segment exists. For example, in "3$7$12" (ARTISTS) the artist is "7", the album is "12" and
     * the audio ID is null. The other getters below follow the same pattern.
     */
    public String getAudioID() {
        int idx = mTopContainer != null ? mTopContainer.indexOfElement(AUDIO_ID) : -1;
        return (idx > 0 && getDepth() > idx) ? mObjectIDArray[idx] : null;
    }

    public String getAlbumID() {
        int idx = mTopContainer != null ? mTopContainer.indexOfElement(ALBUM_ID) : -1;
        return (idx > 0 && getDepth() > idx) ? mObjectIDArray[idx] : null;
    }

    public String getArtistID() {
        int idx = mTopContainer != null ? mTopContainer.indexOfElement(ARTIST_ID) : -1;
        return (idx > 0 && getDepth() > idx) ? mObjectIDArray[idx] : null;
    }

    public String getGenreID() {
        int idx = mTopContainer != null ? mTopContainer.indexOfElement(GENRE_ID) : -1;
        return (idx > 0 && getDepth() > idx) ? mObjectIDArray[idx] : null;
    }

    public String getPlaylistID() {
        int idx = mTopContainer != null ? mTopContainer.indexOfElement(PLAYLIST_ID) : -1;
        return (idx > 0 && getDepth() > idx) ? mObjectIDArray[idx] : null;
    }

    public String getFoldersStorageTypeID() {
        int idx = mTopContainer != null ? mTopContainer.indexOfElement(STORAGE_TYPE_ID) : -1;
        return (idx > 0 && getDepth() > idx) ? mObjectIDArray[idx] : null;
    }

    public String getFoldersParentFolderID() { return mFoldersParentFolderID; }
    public String getFoldersFileID() { return mFoldersFileID; }
    public boolean isFoldersFileIDPath() { return mFoldersFileIDIsPath; }

    public int getDepth() {
        return (mObjectIDArray != null ? mObjectIDArray.length : 0);
    }

    /**
     * The array is non-null here because the constructor rejects null and empty IDs.
     */
    public String getLastObjectID() {
        return mObjectIDArray[mObjectIDArray.length - 1];
    }

    /**
     * The root yields "-1". A FOLDERS path ID is rebuilt as root$storage$parent, with the parent
     * path re-encoded and '/' left as is. Any other ID drops its last '$' segment: "3$7$12" gives
     * "3$7", and a lone "3" gives "0".
     */
    public String getParentObjectID() {
        String parentObjectID;

        if (isRoot()) {
            parentObjectID = PARENT_OF_ROOT;
        } else if (getTopContainer() == ObjectIDComponents.TopContainer.FOLDERS
                && getFoldersStorageTypeID() != null && isFoldersFileIDPath()) {
            parentObjectID = new StringBuilder(getTopContainer().getID())
                    .append(SEPARATOR).append(getFoldersStorageTypeID())
                    .append(SEPARATOR).append(Uri.encode(getFoldersParentFolderID(), "/"))
                    .toString();
        } else {
            int idx = mObjectID.lastIndexOf(SEPARATOR);
            parentObjectID = idx >= 0 ? mObjectID.substring(0, idx) : ALL;
        }

        return parentObjectID;
    }

    /**
     * An ID whose first segment names no known container fails, unless it is the root.
     */
    public boolean validate() {
        return isRoot() || getTopContainer() != null;
    }

    @Override
    public String toString() {
        return mObjectID;
    }

    /**
     * Accepts either a String or another descriptor, comparing by the raw ID. hashCode uses the
     * same string, so equal descriptors hash alike.
     */
    @Override
    public boolean equals(Object obj) {
        String s = null;
        if (obj instanceof String) {
            s = (String) obj;
        } else if (obj instanceof ObjectIDDescriptor) {
            s = ((ObjectIDDescriptor) obj).getObjectID();
        }

        return mObjectID != null && s != null ? mObjectID.equals(s) : false;
    }

    @Override
    public int hashCode() {
        return mObjectID != null ? mObjectID.hashCode() : 0;
    }

    /**
     * Called from the constructor. Returns null for a null or empty input; otherwise returns every
     * token between '$' separators, in order.
     */
    protected String[] splitObjectID(String objectID) {
        String[] ids = null;
        if (objectID != null && !objectID.isEmpty()) {
            final TextUtils.StringSplitter splitter = new TextUtils.SimpleStringSplitter(SEPARATOR);
            splitter.setString(objectID);
            List<String> tokens = new ArrayList<String>();
            for (String s : splitter) {
                tokens.add(s);
            }
            ids = tokens.toArray(new String[tokens.size()]);
        }
        return ids;
    }


}
