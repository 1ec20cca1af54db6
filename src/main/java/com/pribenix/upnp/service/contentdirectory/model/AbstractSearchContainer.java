/*
 * Builds a search result container that combines up to three delegate containers: artists, albums
 * and audio. The constructor splits the criteria with SearchCriteriaParser. For each kind that has
 * a query, it chooses a delegate from the target object ID's top container and depth through the
 * subclass factory methods. Counts and child objects are then summed and concatenated from the
 * delegates that exist. Artist and album delegates contribute containers, and the audio delegate
 * contributes items. A kind whose criteria are null, or whose object ID matches none of the listed
 * positions, gets no delegate and adds nothing.
 */
package com.pribenix.upnp.service.contentdirectory.model;

import android.content.Context;

import com.pribenix.upnp.model.types.ObjectIDComponents;
import com.pribenix.upnp.model.types.ObjectIDDescriptor;

import java.net.URI;

import org.jupnp.support.model.DIDLObject;

abstract public class AbstractSearchContainer extends BaseContainer {
    /**
     * Each delegate stays null unless both its criteria and the object ID position matched, so
     * every later use checks for null.
     */
    private BaseContainer mArtistContainer = null;
    private BaseContainer mAlbumContainer = null;
    private BaseContainer mAudioContainer = null;

     public AbstractSearchContainer(Context context, ObjectIDDescriptor objectID, URI baseURL, String title,
            String criteria) {
        // Search containers never get an all-items entry, so the base class applies no offset
        // shift or extra child count here.
        super(context, objectID, baseURL, title, false);

        boolean isRootObjectID = objectID.isRoot();
        ObjectIDComponents.TopContainer topContainer = objectID.getTopContainer();
        int depth = objectID.getDepth();

        SearchCriteriaParser parser = new SearchCriteriaParser(criteria);
        String artistCriteria = parser.getArtistQuery();
        String albumCriteria = parser.getAlbumQuery();
        String audioCriteria = parser.getAudioQuery();
        // Artist searches run from the root or from Artists at depth 1, both rooted at the Artists
        // top ID rather than the caller's ID. A genre at depth 2 scopes the search to the caller's
        // object ID.
        if (artistCriteria != null) {
            if (isRootObjectID || (topContainer == ObjectIDComponents.TopContainer.ARTISTS && depth == 1)) {
                // Root or Artists
                mArtistContainer = createArtistContainer(context, new ObjectIDDescriptor(ObjectIDComponents.TopContainer.ARTISTS.getID()), baseURL, title, false,
                        artistCriteria);
            } else if ((topContainer == ObjectIDComponents.TopContainer.GENRES && depth == 2)) {
                mArtistContainer = createArtistContainer(context, objectID, baseURL, title, false,
                        artistCriteria);
            }
        }

        // Albums follow the same pattern: the root or Albums at depth 1 use the Albums top ID,
        // while an artist at depth 2 scopes the search to that artist's object ID.
        if (albumCriteria != null) {
            // Root / Albums
            if (isRootObjectID || (topContainer == ObjectIDComponents.TopContainer.ALBUMS && depth == 1)) {
                mAlbumContainer = createAlbumContainer(context, new ObjectIDDescriptor(ObjectIDComponents.TopContainer.ALBUMS.getID()), baseURL, title, false,
                        albumCriteria);
            }
            else if ((topContainer == ObjectIDComponents.TopContainer.ARTISTS && depth == 2)) {
                mAlbumContainer = createAlbumContainer(context, objectID, baseURL, title, false,
                        albumCriteria);
            }
        }

        // Songs are searched from the root or Songs at depth 1 using the Songs top ID. An album at
        // depth 2, an artist or genre at depth 3, or a playlist at depth 2 scopes the search to
        // the given ID. Any position under Folders uses a folder container instead.
        if (audioCriteria != null) {
            if (isRootObjectID || (topContainer == ObjectIDComponents.TopContainer.SONGS && depth == 1)) {
                // Root / Songs
                mAudioContainer = createAudioContainer(context,
                        new ObjectIDDescriptor(ObjectIDComponents.TopContainer.SONGS.getID()), baseURL, title, audioCriteria);
            } else if ((topContainer == ObjectIDComponents.TopContainer.ALBUMS && depth == 2)) {
                mAudioContainer = createAudioContainer(context, objectID, baseURL, title,
                        audioCriteria);
            } else if ((topContainer == ObjectIDComponents.TopContainer.ARTISTS && depth == 3)) {
                mAudioContainer = createAudioContainer(context, objectID, baseURL, title,
                        audioCriteria);
            } else if ((topContainer == ObjectIDComponents.TopContainer.GENRES && depth == 3)) {
                mAudioContainer = createAudioContainer(context, objectID, baseURL, title,
                        audioCriteria);
            } else if ((topContainer == ObjectIDComponents.TopContainer.PLAYLISTS && depth == 2)) {
                mAudioContainer = createAudioContainer(context, objectID, baseURL, title,
                        audioCriteria);
            } else if (topContainer == ObjectIDComponents.TopContainer.FOLDERS) {
                mAudioContainer = createFolderContainer(context, objectID, baseURL, title,
                        audioCriteria);
            }
        }

    }
    abstract protected BaseContainer createArtistContainer(Context context, ObjectIDDescriptor objectID, URI baseURL, String title,
            boolean addAllItemsContaine, String criteria);

    abstract protected BaseContainer createAlbumContainer(Context context, ObjectIDDescriptor objectID, URI baseURL, String title,
            boolean addAllItemsContaine, String criteria);

    abstract protected BaseContainer createAudioContainer(Context context, ObjectIDDescriptor objectID, URI baseURL, String title,
            String criteria);

    abstract protected BaseContainer createFolderContainer(Context context, ObjectIDDescriptor objectID, URI baseURL, String title,
            String criteria);

    abstract protected BaseContainer createGenreContainer(Context context, ObjectIDDescriptor objectID, URI baseURL, String title,
            boolean addAllItemsContaine, String criteria);
    
    @Override
    protected void queryChildCount() {
        // The total starts from zero, and each existing delegate adds its own count, which that
        // delegate queries lazily.
        childCount = 0;
        if (mArtistContainer != null) {
            childCount += mArtistContainer.getChildCount();
        }
        if (mAlbumContainer != null) {
            childCount += mAlbumContainer.getChildCount();
        }
        if (mAudioContainer != null) {
            // A folder delegate can hold subfolders as well as files. Only its item count is added
            // because queryChildObject takes only items from the audio delegate, which keeps the
            // count and the listing consistent.
            if (mAudioContainer instanceof AbstractFolderContainer) {
                AbstractFolderContainer folderContainer = (AbstractFolderContainer) mAudioContainer;
                childCount += folderContainer.getChildItemCount();
            } else {
                childCount += mAudioContainer.getChildCount();
            }
        }

        // The base call sets the flag that stops getChildCount from querying again.
        super.queryChildCount();
    }

    @Override
    protected void queryChildObject() {
        // Artist and album delegates supply containers and the audio delegate supplies items,
        // mirroring how the counts were summed.
        if (mArtistContainer != null) {
            this.containers.addAll(mArtistContainer.getContainers());
        }

        if (mAlbumContainer != null) {
            this.containers.addAll(mAlbumContainer.getContainers());
        }
        if (mAudioContainer != null) {
            this.items.addAll(mAudioContainer.getItems());
        }

        // Must run last because the base method marks the objects as queried. With no all-items
        // container, it adds nothing here.
        super.queryChildObject();
    }

    /**
     * Search results are not addressable by object ID, so this lookup always returns null.
     */
    @Override
    public DIDLObject getChildObject(ObjectIDDescriptor objectID) {
        return null;
    }

}
