package com.pribenix.upnp.service.contentdirectory.model;

import java.net.URI;
import java.util.Objects;

import org.jupnp.support.model.SortCriterion;

/**
 * Handles the caching of the content (metadata) queried from a database for a specific search.
 */
public class CachedSearchResult extends CachedResult {

	/**
	 * Part of the query key. Null never matches, so a search without criteria is never served from
	 * the cache.
	 */
	private String mSearchCriteria = null;
	
	
	/**
	 * Tries to find if the requested results are available in the cache.
	 * @param containerID The container ID.
	 * @param filter The filter to use.
	 * @param startingIndex The index from which returning the browsing results.
	 * @param requestedCount The number of requested results.
	 * @param sortCriteria The sort criteria.
	 * @param baseURL The base URL to use for resources in the metadata.
	 * @param searchCriteria The search criteria used for the query.
	 * @return True if query is available in cache, false otherwise.
	 */
	public boolean haveCachedResults(String containerID, String filter, long startingIndex, long requestedCount, SortCriterion[] sortCriteria, URI baseURL, String searchCriteria) {
		boolean haveResults = false;
		
		// The search criteria are checked first. If they differ, none of the other parts are
		// compared.
		if (compareSearchCriteria(searchCriteria)) {
			haveResults = super.haveCachedResults(containerID, filter, startingIndex, requestedCount, sortCriteria, baseURL);
		}

		return haveResults;
	}
	
	
	/**
	 * Saves the results of a query to the cache.
	 * @param containerID The container ID of the queried results.
	 * @param filter The filter used for the query.
	 * @param sortCriteria The sort criteria used for the query.
	 * @param baseURL The base URL used for the results.
	 * @param resultContainer The results from the query.
	 * @param searchCriteria The search criteria used with the query.
	 */
	public void save(String containerID, String filter, SortCriterion[] sortCriteria, URI baseURL, BaseContainer resultContainer, String searchCriteria) {
		if (resultContainer != null) {
			// Let's see if we actually have a container.
			// It may not be needed to save if we already have the same results as then we already have the same objects.
			if ((compareSearchCriteria(searchCriteria) == false) ||
				(compareVariables(containerID, filter, sortCriteria, baseURL) == false) ||
				((mResultContainer != null) && (Objects.equals(mResultContainer.getChildCount(), resultContainer.getChildCount()) == false))) {
				// The key, including the search criteria, is set before the base save. That way
				// the base comparison matches and does not clear again, which would drop
				// mSearchCriteria. This holds when containerID is non-null.
				clear();
				
				mObjectID = containerID;
				mFilter = filter;
				mSortCriteria = sortCriteria;
				mBaseURL = baseURL;
				mSearchCriteria = searchCriteria;
			}
			
			super.save(containerID, filter, sortCriteria, baseURL, resultContainer);
		}
	}
	
	
	/**
	 * Compares the string given as parameter to the one in this cache.
	 * @param searchCriteria The search criteria to compare.
	 * @return True if it is the same, false otherwise.
	 */
	protected boolean compareSearchCriteria(String searchCriteria) {
		boolean sameVariable = false;
		
		// Two null criteria count as different.
		if ((searchCriteria != null) && 
		    (mSearchCriteria != null)) 	{
			sameVariable = mSearchCriteria.equals(searchCriteria);
		}
		
		return sameVariable;
	}
	
	
	/**
	 * Clears the cached data.
	 */
	@Override
	public void clear() {
		super.clear();
		mSearchCriteria = null;
	}
}
