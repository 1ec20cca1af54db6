/*
 * Base for lazily filled DIDL containers that are restricted, searchable and not writable.
 * Subclasses own a QueryStatement, which setRange and addSearchCriteria adjust before the first
 * read. getChildCount and getContainers/getItems then run queryChildCount and queryChildObject
 * once each, guarded by flags. An optional all-items container takes position 0 of the listing, so
 * paging offsets and counts are shifted by one to make room for it. The remaining methods store
 * artists, genres and album art as UPnP properties.
 */
package com.pribenix.upnp.service.contentdirectory.model;

import android.content.Context;

import com.pribenix.upnp.model.container.ContainerImpl;
import com.pribenix.upnp.model.types.ObjectIDDescriptor;
import com.pribenix.upnp.utils.QueryStatement;

import java.net.URI;
import java.util.List;

import org.jupnp.support.model.DIDLAttribute;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.PersonWithRole;
import org.jupnp.support.model.SortCriterion;
import org.jupnp.support.model.WriteStatus;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;

public abstract class BaseContainer extends ContainerImpl {
    protected Context mContext = null;
    protected ObjectIDDescriptor mObjectID = null;
    protected URI mBaseURL = null;
    protected long mStartingIndex = 0;
    protected long mRequestedCount = 0;
    protected SortCriterion[] mSortCriteria = null;
    /**
     * Null until a subclass creates it. setRange and addSearchCriteria do nothing while it is
     * null, so the subclass must create it before calling them.
     */
    protected QueryStatement mQueryStatement = null;
    protected boolean mAddAllItemsContainer = false;
    /**
     * These guard flags make each query method run at most once per instance; nothing here resets
     * them.
     */
    protected boolean mQueriedChildCount = false;
    protected boolean mQueriedChildObject = false;
    
    public BaseContainer(Context context, ObjectIDDescriptor objectID, URI baseURL, String title,
            boolean addAllItemsContaine) {
        // The descriptor supplies both this container's ID and its parent's ID, and the class is
        // the generic object.container.
        super(objectID.getObjectID(), objectID.getParentObjectID(), title, null, "object.container", null);
        this.setRestricted(true);
        this.setSearchable(true);
        this.setWriteStatus(WriteStatus.NOT_WRITABLE);

        mContext = context;
        mObjectID = objectID;
        mBaseURL = baseURL;
        mAddAllItemsContainer = addAllItemsContaine;
    }

    public ObjectIDDescriptor getObjectID() {
        return this.mObjectID;
    }

    public long getStartingIndex() {
        return mStartingIndex;
    }

    public long getRequestedCount() {
        return mRequestedCount;
    }

    public void setRange(long startingIndex, long requestedCount) {
        mStartingIndex = startingIndex;
        mRequestedCount = requestedCount;

        // The range reaches the query only when a query exists, the start is non-negative and the
        // count is positive. Otherwise only the fields are stored.
        if ((mQueryStatement != null) && (mStartingIndex >= 0) && (mRequestedCount > 0)) {
            // If AllItemsContainer exists, it will be added to first
            // So modify offset and count to ensure exactly query
            if (mAddAllItemsContainer) {
                // The all-items entry occupies slot 0. With start 0 and count 10, the query
                // fetches 9 rows from offset 0, so the page still has 10 entries. With start 5 and
                // count 10, entry 5 is row 4, so the query reads 10 rows from offset 4.
                if (mStartingIndex == 0) {
                    mQueryStatement.setLimit((mRequestedCount - 1), mStartingIndex);
                } else {
                    mQueryStatement.setLimit((mRequestedCount), mStartingIndex - 1);
                }
            } else
                mQueryStatement.setLimit(mRequestedCount, mStartingIndex);
        }
    }

    public void setSortCriteria(SortCriterion[] sortCriteria) {
        mSortCriteria = sortCriteria;
    }

    public void addSearchCriteria(String newCriteria) {
        // Null, empty and the wildcard "*" add no restriction.
        if ((newCriteria == null) || (newCriteria.isEmpty()) || "*".equals(newCriteria))
            return;
        if (mQueryStatement != null) {
            // Parentheses keep the criterion's own operators grouped when it is combined with
            // other selections.
            String criteria = "(" + newCriteria + ")";
            mQueryStatement.addSelection(criteria);
        }
    }

    @Override
    public Integer getChildCount() {
        if (!mQueriedChildCount) {
            queryChildCount();
        }

        // The all-items entry counts as one extra child, so 12 queried children report 13.
        return childCount + ((mAddAllItemsContainer) ? 1 : 0);
    }

    @Override
    public void setChildCount(Integer newCount) {
        // A count set from outside is marked as known, so no later lazy query replaces it.
        super.setChildCount(newCount);
        mQueriedChildCount = true;
    }

    @Override
    public List<Container> getContainers() {
        if (!mQueriedChildObject) {
            queryChildObject();
        }

        return containers;
    }

    @Override
    public List<Item> getItems() {
        if (!mQueriedChildObject) {
            queryChildObject();
        }

        return items;
    }

    /**
     * This counts only what was fetched, which may be a single page rather than every child.
     */
    public int getQueriedChildCount() {
        if (!mQueriedChildObject) {
            queryChildObject();
        }
        return containers.size() + items.size();
    }

    /**
     * True only once objects have been fetched and their number equals the reported child count,
     * meaning the fetched page covers every child.
     */
    public boolean isQueriedAll() {
        if (mQueriedChildObject) {
            return (getChildCount() == getQueriedChildCount());
        } else {
            return false;
        }
    }

    /**
     * Resolves one child by object ID; implementations may return null when nothing matches.
     */
    abstract public DIDLObject getChildObject(ObjectIDDescriptor objectID);

    /* Artist, genre and album art accessors */
    @Override
    public PersonWithRole getFirstArtist() {
        return getFirstPropertyValue(DIDLObject.Property.UPNP.ARTIST.class);
    }

    @Override
    public PersonWithRole[] getArtists() {
        List<PersonWithRole> l = getPropertyValues(DIDLObject.Property.UPNP.ARTIST.class);
        return l.toArray(new PersonWithRole[l.size()]);
    }

    @Override
    public void setArtists(PersonWithRole[] artists) {
        // Replaces rather than appends: existing artist properties are removed first. The same
        // applies to genres and album art below.
        removeProperties(DIDLObject.Property.UPNP.ARTIST.class);
        for (PersonWithRole artist : artists) {
            addProperty(new DIDLObject.Property.UPNP.ARTIST(artist));
        }
    }

    @Override
    public void setArtists(String[] artists) {
        removeProperties(DIDLObject.Property.UPNP.ARTIST.class);
        for (String artist : artists) {
            addProperty(new DIDLObject.Property.UPNP.ARTIST(new PersonWithRole(artist)));
        }
    }

    @Override
    public String getFirstGenre() {
        return getFirstPropertyValue(DIDLObject.Property.UPNP.GENRE.class);
    }

    @Override
    public String[] getGenres() {
        List<String> l = getPropertyValues(DIDLObject.Property.UPNP.GENRE.class);
        return l.toArray(new String[l.size()]);
    }

    @Override
    public void setGenres(String[] genres) {
        removeProperties(DIDLObject.Property.UPNP.GENRE.class);
        for (String genre : genres) {
            addProperty(new DIDLObject.Property.UPNP.GENRE(genre));
        }
    }

    @Override
    public URI getFirstAlbumArtURI() {
        return getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM_ART_URI.class);
    }

    @Override
    public URI[] getAlbumArtURIs() {
        List<URI> l = getPropertyValues(DIDLObject.Property.UPNP.ALBUM_ART_URI.class);
        return l.toArray(new URI[l.size()]);
    }

    @Override
    public void setAlbumArtURIs(URI[] uris) {
        removeProperties(DIDLObject.Property.UPNP.ALBUM_ART_URI.class);
        for (URI uri : uris) {
            DIDLObject.Property.UPNP.ALBUM_ART_URI albumArtURI = new DIDLObject.Property.UPNP.ALBUM_ART_URI(uri);
            // Each album art URI gets a DLNA profile ID attribute marking it as a JPEG thumbnail.
            DIDLObject.Property.DLNA.PROFILE_ID profileID = new DIDLObject.Property.DLNA.PROFILE_ID(new DIDLAttribute(
                    "urn:schemas-dlna-org:metadata-1-0/", "dlna", "JPEG_TN"));
            albumArtURI.addAttribute(profileID);
            addProperty(albumArtURI);
        }
    }

    /**
     * Subclasses set childCount and then call this to mark the count as queried.
     */
    protected void queryChildCount() {
        mQueriedChildCount = true;
    }

    protected void queryChildObject() {
        // The all-items entry is inserted at the front, and only on the first page, which matches
        // the offset shift in setRange.
        if (mAddAllItemsContainer)
            if (mStartingIndex == 0) {
                BaseContainer allItemsContainer = getAllItemsContainer();
                if (allItemsContainer != null) {
                    containers.add(0, allItemsContainer);
                }
            }

        mQueriedChildObject = true;
    }

    /**
     * By default there is no all-items container. Subclasses that pass addAllItemsContainer as
     * true supply one by overriding this.
     */
    protected BaseContainer getAllItemsContainer() {
        return null;
    }
}
