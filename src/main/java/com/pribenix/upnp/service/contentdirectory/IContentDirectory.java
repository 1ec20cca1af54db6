/*
 * Contract for the ContentDirectory backend. It keeps a system update counter with property change
 * support, answers browse and search requests with paged and sorted DIDL results, and adds
 * elements to a playlist. Every request method reports failures through
 * ContentDirectoryExceptionEx.
 */
package com.pribenix.upnp.service.contentdirectory;

import com.pribenix.upnp.model.types.CreationResult;

import org.jupnp.internal.compat.java.beans.PropertyChangeSupport;
import java.net.URI;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.BrowseResult;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.SortCriterion;

/**
 * ContentDirectory Interface.
 */
public interface IContentDirectory {
    public UnsignedIntegerFourBytes getSystemUpdateID();

    public void incrementSystemUpdateID();

    public PropertyChangeSupport getContentDirectoryPropertyChangeSupport();

    /**
     * startingIndex and requestedCount select one page of the matches, and sortCriteria orders
     * them; baseURL is passed along with the request.
     */
    public BrowseResult browse(String containerID, BrowseFlag browseFlag, String filter,
            long startingIndex, long requestedCount, SortCriterion[] sortCriteria, URI baseURL)
            throws ContentDirectoryExceptionEx;

    /**
     * Takes the same paging, sorting and baseURL parameters as browse, but selects results with a
     * search criteria string under containerID instead of a browse flag.
     */
    public BrowseResult search(String containerID, String searchCriteria, String filter,
            long startingIndex, long requestedCount, SortCriterion[] sortCriteria, URI baseURL)
            throws ContentDirectoryExceptionEx;

    public CreationResult addToPlaylist(String playlist, String elements, URI baseURL)
            throws ContentDirectoryExceptionEx;

    /**
     * Takes the same parameters as browse, but returns the DIDL objects directly and writes the
     * overall match count into the caller-supplied totalMatches holder.
     */
    public List<DIDLObject> browseObjects(String containerID, BrowseFlag browseFlag, String filter,
            long startingIndex, long requestedCount, SortCriterion[] sortCriteria, URI baseURL,
            AtomicInteger totalMatches) throws ContentDirectoryExceptionEx;
}
