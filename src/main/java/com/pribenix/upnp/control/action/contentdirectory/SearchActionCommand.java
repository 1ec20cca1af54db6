/*
 * Runs a UPnP ContentDirectory Search on a target device through the jUPnP control point and
 * passes the results to a listener one page at a time. startCommand checks the inputs, builds a
 * criteria string from a SearchType class and the escaped search word, and sends a first request
 * for 100 objects from index 0. Each response is converted to DIDLObjects and handed to the
 * listener. The starting index then advances by the number of objects received, and the command
 * either terminates or calls doContinue; continueCommand resends with the updated index and a
 * count of 200. Failed requests are retried, and the shared counters are updated under the static
 * lock mLocker.
 */
package com.pribenix.upnp.control.action.contentdirectory;

import android.content.Context;

import com.pribenix.upnp.control.action.AbstractActionCommand;
import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.model.didl.DIDLObjectBuilder;
import com.pribenix.upnp.utils.LogHelper;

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
import org.jupnp.support.contentdirectory.callback.Search;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;

public class SearchActionCommand extends AbstractActionCommand<SearchActionCommandListener> {
	/**
	 * Static, so one lock is shared by every SearchActionCommand instance, and start, continue and
	 * received handling of all instances are serialized against each other.
	 */
	private static Object mLocker = new Object();
	
	final private String SERVICE_NAME = "ContentDirectory";
	final private String ACTION_NAME = "Search";
	final private String ROOT_OBJECT_ID = "0";
	/**
	 * The first page asks for 100 objects and every later page for 200.
	 */
	final private long START_CONTENTS_COUNT = 100;
	final private long CONTINUE_CONTENTS_COUNT = 200;
	final private int MAX_RETRY_COUNT = 5;
	
	private Service mService = null;
	private String mSearchWord = null;
	private SearchType mSearchType = null;
	private String mContainerID = null;
	private String mSearchCriteria = null;
	
	/**
	 * -1 means TotalMatches is unknown, either because no response has arrived or because the
	 * server omitted it; comparisons against it are skipped while it is -1.
	 */
	private long mTotalMatches = -1;
	/**
	 * Running total of objects delivered to the listener across all pages; it becomes the next
	 * StartingIndex.
	 */
	private long mNumberReturned = 0;
	private long mStartingIndex = 0;
	private Long mRequestedCount = 0L;
	
	/**
	 * Counts failures over the whole command and is not reset after a successful page.
	 */
	private int mRetryCount = 0;
	
	public SearchActionCommand(Context context, ControlPoint controlPoint, UpnpDevice targetDevice, SearchType searchType, String searchWord) {
		this(context, controlPoint, targetDevice, searchType, searchWord, null);
	}
	
	public SearchActionCommand(Context context, ControlPoint controlPoint, UpnpDevice targetDevice, SearchType searchType, String searchWord, String containerID) {
		super(context, controlPoint, targetDevice);
		
		mSearchType = searchType;
		mSearchWord = searchWord;
		mContainerID = containerID;
	}
	
	@Override
	protected void startCommand() {
		synchronized(mLocker) {
			// Any missing input ends the command through doTerminate(null), with no failure
			// attached.
			if ( mContext != null && mTargetDevice != null ) {
				if ( mSearchWord != null && mSearchWord.isEmpty() == false ) {
					if ( mSearchType != null ) {
						mService = getService();
						Action action = getAction();
						if ( mService != null && action != null ) {
							// A null or empty container ID falls back to the root object "0".
							if (mContainerID == null || mContainerID.isEmpty()) {
								mContainerID = ROOT_OBJECT_ID;
							}
							// Escape backslashes and quotes for the quoted search criteria string.
							mSearchWord = mSearchWord.replace("\\", "\\\\").replace("\"", "\\\"");
							// For example, MUSIC_TRACK and the word a"b give: upnp:class =
							// "object.item.audioItem.musicTrack" and dc:title contains "a\"b".
							mSearchCriteria = String.format(Locale.US, "upnp:class = \"%s\" and dc:title contains \"%s\"", mSearchType.getClazz(), mSearchWord);
							mStartingIndex = 0;
							mRequestedCount = START_CONTENTS_COUNT;
							
							if (LogHelper.isDebug()) {
								LogHelper.d(TAG, "startCommand",
										String.format(Locale.US, "Start search - ContainerID(%s), SearchCriteria(%s), StartingIndex(%d), RequestedCount(%d)",
												mContainerID, mSearchCriteria, mStartingIndex, mRequestedCount));		
							}
							
							requestSearch(mService, mContainerID, mSearchCriteria, mStartingIndex, mRequestedCount);
						} else {
							// WBTEMP - Don't have service or action.
							doTerminate(null);
						}
					} else {
						// WBTEMP - Don't have search type.
						doTerminate(null);
					}
				} else {
					// WBTEMP - Don't have search word.
					doTerminate(null);
				}
			} else {
				// WBTEMP - Invalid inputs.
				doTerminate(null);
			}
		}
	}

	@Override
	protected void continueCommand() {
		synchronized(mLocker) {
			// Stops once a known total has been reached; otherwise it resends using the index and
			// count set by the last received page.
			if ( mTotalMatches != -1 && mNumberReturned >= mTotalMatches ) {
				if (LogHelper.isDebug()) {
					LogHelper.d(TAG, "continueCommand", String.format(Locale.US, "Received All %s. Terminate!", mSearchType.name()));
				}
				
				doTerminate(null);
			} else {
				if (LogHelper.isDebug()) {
					LogHelper.d(TAG, "continueCommand",
							String.format(Locale.US, "Continue search - ContainerID(%s), SearchCriteria(%s), StartingIndex(%d), RequestedCount(%d)",
									mContainerID, mSearchCriteria, mStartingIndex, mRequestedCount));		
				}
				
				requestSearch(mService, mContainerID, mSearchCriteria, mStartingIndex, mRequestedCount);
			}
		}
	}

	private void requestSearch(Service service, String containerID, String searchCriteria, long startingIndex, Long requestedCount) {
		if ( service != null && mControlPoint != null ) {
			// The filter "*" requests all properties. The anonymous subclass captures these
			// arguments, so a retry resends exactly the same page request.
			ActionCallback searchActionCallback = new Search(service, containerID, searchCriteria, "*", startingIndex, requestedCount) {
				@Override
				public void received(ActionInvocation actionInvocation, DIDLContent didl) {
					// Responses that arrive while mLooper is null are ignored.
					if ( mLooper != null ) {
						synchronized(mLocker) {
							List<DIDLObject> searchObjects = new ArrayList<DIDLObject>();
							
							List<Container> containers = didl.getContainers();
							if (containers != null) {
								for (Container container : containers) {
									// The built object is preferred; if the builder returns null,
									// the raw container is kept so that no result is dropped.
									DIDLObject object = DIDLObjectBuilder.build(container);
									
									if ( object != null ) {
										searchObjects.add(object);
									} else {
										searchObjects.add(container);								
									}
								}
							}

							List<Item> items = didl.getItems();
							if (items != null) {
								for (Item item : items) {
									DIDLObject object = DIDLObjectBuilder.build(item);
									
									if ( object != null ) {
										searchObjects.add(object);
									} else {
										searchObjects.add(item);								
									}
								}
							}
							
							// WBTEMP - Should check that the numberReturned is same with received items or not.
							UnsignedIntegerFourBytes numberReturnedOutput = (UnsignedIntegerFourBytes)actionInvocation.getOutput("NumberReturned").getValue();
							// NumberReturned is only logged; the progress count comes from the
							// objects actually parsed. A missing TotalMatches becomes -1.
							UnsignedIntegerFourBytes totalMatchesOutput = (UnsignedIntegerFourBytes)actionInvocation.getOutput("TotalMatches").getValue();
							
							if (LogHelper.isDebug()) {
								LogHelper.d(TAG, "Search ActionCallback",
										String.format(Locale.US, "Received DIDL(%s) - NumberReturned(%s), TotalMatches(%s)",
												mSearchType.name(), (numberReturnedOutput != null ? numberReturnedOutput.toString() : "unknown"),
												(totalMatchesOutput != null ? totalMatchesOutput.toString() : "unknown")));		
							}
	
							long totalMatches = -1;
							if ( totalMatchesOutput != null ) {
								totalMatches = totalMatchesOutput.getValue();
							}
							
							// Example: with TotalMatches 250, a first page of 100 sets the next
							// StartingIndex to 100 with a count of 200; a second page of 150
							// brings the total to 250, which is at least 250, so the command
							// terminates.
							mNumberReturned += searchObjects.size();
							mTotalMatches = totalMatches;
	
							if (LogHelper.isDebug()) {
								LogHelper.d(TAG, "Search ActionCallback",
										String.format(Locale.US, "Received search objects (%s, %d/%d)",
												mSearchType.name(), mNumberReturned, mTotalMatches));		
							}
							
							// Zero matches or an empty page ends the search, so a server that
							// reports more matches than it returns cannot cause endless requests.
							if ( mTotalMatches != 0 && searchObjects.size() > 0 ) {
								mStartingIndex = mNumberReturned;
								mRequestedCount = CONTINUE_CONTENTS_COUNT;
								
								// The listener receives this page before the code decides whether
								// to continue or terminate.
								callbackSearchObjects(searchObjects);
								
								// When the total is unknown (-1), paging goes on until a page
								// comes back empty.
								if ( mTotalMatches != -1 && mStartingIndex >= mTotalMatches ) {
									if (LogHelper.isDebug()) {
										LogHelper.d(TAG, "Search ActionCallback", String.format(Locale.US, "Received All %s. Terminate!", mSearchType.name()));
									}
									
									doTerminate(null);
								} else {
									doContinue();
								}
							} else {
								if (LogHelper.isDebug()) {
									LogHelper.d(TAG, "Search ActionCallback", String.format(Locale.US, "No Contents or Received All %s. Terminate!", mSearchType.name()));
								}
								
								doTerminate(null);
							}
						}
					}
				}

				@Override
				public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
					// failure 에서 재시도 한다. 5회 이상 시도 시 terminate 한다.
					if ( mLooper != null ) {
						if (LogHelper.isDebug()) {
							LogHelper.d(TAG, "Search ActionCallback", String.format(Locale.US, "Failed search action(%s) - %s", mSearchType.name(), defaultMsg));
						}
						
						// Values 0 to 4 retry, so there are at most five retries per command; the
						// next failure terminates with the invocation's failure.
						if ( mRetryCount >= MAX_RETRY_COUNT ) {
							if (LogHelper.isDebug()) {
								LogHelper.d(TAG, "Search ActionCallback", String.format(Locale.US, "Exceeded retry count (%s). Terminate!", mSearchType.name()));
							}
							
							doTerminate(invocation.getFailure());
						} else {
							if (LogHelper.isDebug()) {
								LogHelper.d(TAG, "Search ActionCallback", String.format(Locale.US, "Retry search action(%s, %d)", mSearchType.name(), mRetryCount+1));
							}
							
							// A new Search callback is built with the original arguments, so the
							// retried page keeps its index and count.
							requestSearch(service, containerID, searchCriteria, startingIndex, requestedCount);
							++mRetryCount;
						}
					}
				}

				@Override
				public void updateStatus(Search.Status status) {
					if (LogHelper.isDebug()) {
						LogHelper.d(TAG, "Search ActionCallback", String.format(Locale.US, "Updated status(%s, %s)", mSearchType.name(), status.getDefaultMessage()));
					}
				}
			};
			
			// Execution is asynchronous; the outcome arrives later in received or failure.
			mControlPoint.execute(searchActionCallback);
		} else {
			// WBTEMP - Invalid ControlPoint.
			doTerminate(null);
		}
	}

	private void callbackSearchObjects(List<DIDLObject> searchObjects) {
		if ( mListener != null ) {
			// Forwards the page together with the target device and the user data held by the base
			// class.
			mListener.received(mTargetDevice, searchObjects, mUserData);
		}
	}

	@Override
	protected String getServiceName() {
		// Together with getActionName, identifies the Search action of the ContentDirectory
		// service.
		return SERVICE_NAME;
	}

	@Override
	protected String getActionName() {
		return ACTION_NAME;
	}
}
