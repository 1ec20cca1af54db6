package com.pribenix.upnp.service.contentdirectory.model;

import com.pribenix.upnp.utils.IndexSet;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.SortCriterion;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;

/**
 * Handles the caching of the content (metadata) queried from a database for a specific item.
 */
public class CachedResult {

	/**
	 * The ID of the object that has been queried.
	 */
	protected String mObjectID = null;
	
	/**
	 * The filter that has been queried.
	 */
	protected String mFilter = null;
	
	/**
	 * The sort criteria which has been queried.
	 */
	protected SortCriterion[] mSortCriteria = null;
	
	/**
	 * The base URL that is used with the results.
	 */
	protected URI mBaseURL = null;
	
	/**
	 * The container which holds the content.
	 */
	protected BaseContainer mResultContainer = null;
	
	/**
	 * A list of indexes of the data queried in content.
	 */
	protected List<IndexSet> mResultIndexes = new ArrayList<IndexSet>();
	
	
	/**
	 * Returns the result container.
	 * @return the result container.
	 */
	public BaseContainer getResultContainer() {
		return mResultContainer;
	}
	
	
	/**
	 * Returns a list of queried objects.
	 * @param startingIndex The starting index of the requested objects.
	 * @param requestedCount The number of requested items.
	 * @return A list of queried objects.
	 */
	public List<DIDLObject> getResultObjects(long startingIndex, long requestedCount) {
		// Cached objects are stored packed: the container and item lists hold only the fetched
		// ranges, in range order, with containers counted before items.
		List<DIDLObject> resultObjects = new ArrayList<DIDLObject>();
		
		if (mResultContainer != null) {
			int totalCount = mResultContainer.getChildCount();
			if (totalCount > 0) {
				// A count of 0 means all children. A range past the end is clipped, e.g. total 10,
				// start 8, count 5 becomes count 2.
				if (requestedCount == 0) {
					requestedCount = totalCount - startingIndex;
				}
				else if ((startingIndex + requestedCount) > totalCount) {
					requestedCount = totalCount - startingIndex;
				}
				
				IndexSet resultIndex = new IndexSet((int)startingIndex, (int)requestedCount);

				// Let's find the correct index
				int objectStartIndex = 0;
				// Stays -1 when no cached range holds the whole request, and the result is then an
				// empty list.
				int objectEndIndex = -1;
				for (IndexSet cachedResultIndex:mResultIndexes) {
					if (cachedResultIndex.compare(resultIndex) == IndexSet.ComparisonResult.CONTAINED) {
						objectStartIndex += (resultIndex.getStartIndex() - cachedResultIndex.getStartIndex());
						objectEndIndex = Math.min((int)requestedCount + objectStartIndex - 1, cachedResultIndex.getEndIndex());
						break;
					}
					else {
						objectStartIndex += cachedResultIndex.getCount();
					}
				}
				
				// Make sure that we have an end index
				if (objectEndIndex >= 0) {
					// Let's handle containers first
					int index = objectStartIndex;
					List<Container> containers = mResultContainer.getContainers();
					if ((containers != null) && (containers.size() > 0)) {
						int containerCount = containers.size();
						if (objectStartIndex < containerCount) {
							// Positions from 0 to containerCount - 1 are containers. Any remaining
							// positions carry on into the item list.
							while ((objectStartIndex <= objectEndIndex) && (index < containerCount)) {
								resultObjects.add(containers.get(index));
								index++;
								objectStartIndex++;
							}
							// The request reached past the containers, so reading goes on from the
							// first item.
							index = 0;
						}
						else {
							// The request starts past all containers, so it becomes an item
							// position, e.g. position 12 with 5 containers is item 7.
							index -= containerCount;
						}
					}
					
					// Then items
					List<Item> items = mResultContainer.getItems();
					if (items != null) {
						int itemCount = items.size();
						if ((objectStartIndex <= objectEndIndex) && (index < itemCount)) {
							while ((objectStartIndex <= objectEndIndex) && (index < items.size())) {
								resultObjects.add(items.get(index));
								index++;
								objectStartIndex++;
							}
						}
					}
				}
			}
		}
		
		return resultObjects;
	}
	
	
	/**
	 * Tries to find if the requested results are available in the cache.
	 * @param objectID The container ID.
	 * @param filter The filter to use.
	 * @param startingIndex The index from which returning the browsing results.
	 * @param requestedCount The number of requested results.
	 * @param sortCriteria The sort criteria.
	 * @param baseURL The base URL to use for resources in the metadata.
	 * @return True if query is available in cache, false otherwise.
	 */
	public boolean haveCachedResults(String objectID, String filter, long startingIndex, long requestedCount, SortCriterion[] sortCriteria, URI baseURL) {
		boolean haveResults = false;
		
		if ((compareVariables(objectID, filter, sortCriteria, baseURL)) &&
		    (mResultContainer != null)) {
			// A fully queried container answers any window, even a count of 0.
			if (mResultContainer.isQueriedAll()) {
				// We have all the results from another query
				haveResults = true;
			}
			else if (requestedCount > 0) {
				// Let's see if we have the requested results within our data
				int totalCount = mResultContainer.getChildCount();
				if ((startingIndex + requestedCount) > totalCount) {
					requestedCount = totalCount - startingIndex;
				}
				
				IndexSet resultIndex = new IndexSet((int)startingIndex, (int)requestedCount);
				for (IndexSet cachedResultIndex:mResultIndexes) {
					if (cachedResultIndex.compare(resultIndex) == IndexSet.ComparisonResult.CONTAINED) {
						haveResults = true;
						break;
					}
				}
			}
		}

		return haveResults;
	}
	
	
	/**
	 * Saves the results of a query to the cache.
	 * @param objectID The container ID of the queried results.
	 * @param filter The filter used for the query.
	 * @param sortCriteria The sort criteria used for the query.
	 * @param baseURL The base URL used for the results.
	 * @param resultContainer The results from the query.
	 */
	public void save(String objectID, String filter, SortCriterion[] sortCriteria, URI baseURL, BaseContainer resultContainer) {
		if (resultContainer != null) {
			// Let's see if we actually have a container.
			// It may not be needed to save if we already have the same results as then we already have the same objects.
			if ((compareVariables(objectID, filter, sortCriteria, baseURL) == false) ||
				((mResultContainer != null) && (mResultContainer.getChildCount().equals(resultContainer.getChildCount()) == false))) {
				clear();
				
				mObjectID = objectID;
				mFilter = filter;
				mSortCriteria = sortCriteria;
				mBaseURL = baseURL;
			}
			
			if (mResultContainer == null) {
				// This is the first container
				mResultContainer = resultContainer;
				// A reply with no objects adds no range.
				if (resultContainer.getQueriedChildCount() != 0) {
					mResultIndexes.add(new IndexSet((int) resultContainer.getStartingIndex(), resultContainer.getQueriedChildCount()));
				}
			}
			else {
				// We already have a container, so this must be a continuation from another query.
				// Let's see where the indexes go if we have more than 0 returned objects
				if (resultContainer.getQueriedChildCount() != 0) {
					// Packed position where the new objects go: the sum of counts of the ranges
					// that lie before the new one.
					int insertIndex = 0;
					IndexSet resultIndex = new IndexSet((int) resultContainer.getStartingIndex(), resultContainer.getQueriedChildCount());
					IndexSet prevResultIndex = null;
					IndexSet nextResultIndex = null;
					int resultIndexCount = mResultIndexes.size();
					// The ranges are kept in ascending order. The walk stops at the first range
					// lying after the new one, or at the last range it lies after.
					for (int i=0;i<resultIndexCount;++i) {
						prevResultIndex = mResultIndexes.get(i);
						switch (prevResultIndex.compare(resultIndex))
						{
						case ASCENDING:
							// No need for prev index, as the resultIndex is above the data
							nextResultIndex = prevResultIndex;
							prevResultIndex = null;
							
							i = resultIndexCount; // To end the for loop
							break;
							
						case DESCENDING:
							if ((i+1) < resultIndexCount) {
								nextResultIndex = mResultIndexes.get(i+1);
								switch (nextResultIndex.compare(resultIndex))
								{
								case ASCENDING: // Gap between prev and next
									insertIndex += prevResultIndex.getCount();
									i = resultIndexCount; // To end the for loop
									break;
								
								case DESCENDING:
									insertIndex += prevResultIndex.getCount();
									break;
									
								// Overlap with the following range.
								default:
									insertIndex = -1;
									i = resultIndexCount; // To end the for loop	
								}
							}
							else {
								i = resultIndexCount; // To end the for loop
								insertIndex += prevResultIndex.getCount();
							}
							break;
							
						// Overlap or containment. An insertion point of -1 drops all old data.
						default: // Any other comparison result
							insertIndex = -1;
							i = resultIndexCount; // To end the for loop
							break;
						}
					}
					
					// Now we know the insert index, but let's see if we have too much changes to the data and make a new cache if it is the case
					if (insertIndex == -1) {
						// Restart the cache from this reply alone.
						mResultContainer = resultContainer;
						mResultIndexes.clear();
						mResultIndexes.add(resultIndex);
					}
					else {
						// We can still use the old data, let's insert the containers and items
						List<Container> containers = resultContainer.getContainers();
						if ((containers != null) && (containers.size() > 0)) {
							// Let's update the insert index
							insertIndex = Math.min(insertIndex, mResultContainer.getContainers().size());
							
							// Let's add the containers
							for (Container container:containers) {
								mResultContainer.getContainers().add(insertIndex, container);
								insertIndex++;
							}
							
							insertIndex = 0;
						}
						
						List<Item> items = resultContainer.getItems();
						if ((items != null) &&(items.size() > 0)) {
							if (insertIndex > 0) {
								// Let's update the insert index
								insertIndex = Math.min(Math.max(insertIndex - mResultContainer.getContainers().size(), 0), mResultContainer.getItems().size());
							}
							
							// Let's add the items
							for (Item item:items) {
								mResultContainer.getItems().add(insertIndex, item);
								insertIndex++;
							}
						}
						
						// Let's update the indexes
						if (prevResultIndex != null) {
							// Recorded right after its predecessor so the ranges stay sorted.
							mResultIndexes.add(mResultIndexes.indexOf(prevResultIndex) + 1, resultIndex);
							// Adjacent ranges are merged, e.g. 0..9 and a new 10..19 become 0..19.
							if (resultIndex.getStartIndex() == (prevResultIndex.getEndIndex() + 1)) {
								// Let's merge these two indexes
								resultIndex.setStartIndex(prevResultIndex.getStartIndex());
								mResultIndexes.remove(prevResultIndex);
							}
						}
						if (nextResultIndex != null) {
							if (prevResultIndex == null) {
								// With no predecessor, the new range is recorded ahead of its
								// successor.
								mResultIndexes.add(Math.max(mResultIndexes.indexOf(nextResultIndex) - 1, 0), resultIndex);
							}
							
							if ((resultIndex.getEndIndex() + 1) == nextResultIndex.getStartIndex()) {
								// Let's merge these two too!
								resultIndex.setEndIndex(nextResultIndex.getEndIndex());
								mResultIndexes.remove(nextResultIndex);
							}
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * Compares the strings given as parameters to the ones in this cache.
	 * @param objectID The object ID to compare.
	 * @param filter The filter to compare.
	 * @param sortCriteria The sort criterias to compare.
	 * @param baseURL The base URL to compare.
	 * @return True if they are all the same, false otherwise.
	 */
	protected boolean compareVariables(String objectID, String filter, SortCriterion[] sortCriteria, URI baseURL) {
		boolean sameVariables = false;
		// A null stored ID never matches, so a cleared cache always misses. Filters match when
		// both are null or equal. Once the IDs match, sortCriteria and baseURL must be non-null
		// because they are dereferenced.
		if ((mObjectID != null) &&
			(objectID != null) &&
			(objectID.equals(mObjectID)) &&
		    (((filter != null) && ((mFilter != null) && (filter.equals(mFilter)))) ||
		     (filter == null) && (mFilter == null)) &&
		    (sortCriteria.length == mSortCriteria.length)) {
			// Let's compare the content of the sort criterions
			if (sortCriteria.length > 0) {
				// Sort criteria are compared by their toString form, regardless of order.
				int sameCriterionCount = 0;
				for (SortCriterion sortCriterion:sortCriteria) {
					for (SortCriterion savedSortCriterion:mSortCriteria) {
						if (sortCriterion.toString().equals(savedSortCriterion.toString())) {
							sameCriterionCount++; 
							break;
						}
					}
				}
				
				if (sameCriterionCount != sortCriteria.length) {
					return sameVariables;
				}
			}
			
			if (baseURL.equals(mBaseURL)) {
				sameVariables = true;
			}
		}
		return sameVariables;
	}
	
	
	/**
	 * Clears the cached data.
	 */
	public void clear() {
		mObjectID = null;
		mFilter = null;
		mSortCriteria = null;
		mBaseURL = null;
		mResultContainer = null;
		// After this the query key no longer matches anything, and the first save after a clear
		// takes the reply as the first container.
		mResultIndexes.clear();
	}


}
