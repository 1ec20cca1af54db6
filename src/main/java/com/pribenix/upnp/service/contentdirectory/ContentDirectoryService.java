/*
 * Exposes ContentDirectory actions through jUPnP's annotations, with each action argument typed by
 * a state variable declared on the class. Browse and search unwrap the ui4 index and count and
 * parse the sort criteria. Those two and createObject pass a base URL built from the local IP
 * address to the server controller. Browse and search return a BrowseResult whose getters fill
 * four output arguments. The capability strings are constants, and only SystemUpdateID is evented.
 */
package com.pribenix.upnp.service.contentdirectory;

import com.pribenix.upnp.device.mediaserver.IServerController;
import com.pribenix.upnp.model.types.CreationResult;
import com.pribenix.upnp.platform.UpnpPlatform;

import org.jupnp.internal.compat.java.beans.PropertyChangeSupport;
import java.net.URI;

import org.jupnp.binding.annotations.UpnpAction;
import org.jupnp.binding.annotations.UpnpInputArgument;
import org.jupnp.binding.annotations.UpnpOutputArgument;
import org.jupnp.binding.annotations.UpnpService;
import org.jupnp.binding.annotations.UpnpServiceId;
import org.jupnp.binding.annotations.UpnpServiceType;
import org.jupnp.binding.annotations.UpnpStateVariable;
import org.jupnp.binding.annotations.UpnpStateVariables;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.BrowseResult;
import org.jupnp.support.model.SortCriterion;

/**
 * ContentDirectory:1 service. Every action is answered by the server controller, and the evented
 * SystemUpdateID is read from it whenever the controller fires it on its own property change
 * support.
 */
@UpnpService(
		serviceId = @UpnpServiceId("ContentDirectory"),
		serviceType = @UpnpServiceType(value = "ContentDirectory", version = 1)
)
@UpnpStateVariables(
		{
			// Only SystemUpdateID has sendEvents set, starting at 0; the A_ARG_TYPE_ variables
			// exist just to type action arguments, and several arguments share one, e.g.
			// NumberReturned and TotalMatches both use A_ARG_TYPE_Count.
			@UpnpStateVariable(name = "SearchCapabilities", sendEvents = false, datatype = "string"),
			@UpnpStateVariable(name = "SortCapabilities", sendEvents = false, datatype = "string"),
			@UpnpStateVariable(name = "SystemUpdateID", sendEvents = true, datatype = "ui4", defaultValue = "0"),
			@UpnpStateVariable(name = "A_ARG_TYPE_ObjectID", sendEvents = false, datatype = "string"),
			@UpnpStateVariable(name = "A_ARG_TYPE_Result", sendEvents = false, datatype = "string"),
			@UpnpStateVariable(name = "A_ARG_TYPE_SearchCriteria", sendEvents = false, datatype = "string"),
			@UpnpStateVariable(name = "A_ARG_TYPE_BrowseFlag", sendEvents = false, datatype = "string",
					allowedValuesEnum = BrowseFlag.class),
			@UpnpStateVariable(name = "A_ARG_TYPE_Filter", sendEvents = false, datatype = "string"),
			@UpnpStateVariable(name = "A_ARG_TYPE_SortCriteria", sendEvents = false, datatype = "string"),
			@UpnpStateVariable(name = "A_ARG_TYPE_Index", sendEvents = false, datatype = "ui4"),
			@UpnpStateVariable(name = "A_ARG_TYPE_Count", sendEvents = false, datatype = "ui4"),
			@UpnpStateVariable(name = "A_ARG_TYPE_UpdateID", sendEvents = false, datatype = "ui4")
		}
)
public class ContentDirectoryService {
	// The search parser turns these two properties into queries.
	public static final String SEARCH_CAPABILITIES = "upnp:class,dc:title";
	// An empty SortCaps string tells control points no sort properties are offered, though browse
	// and search still parse and forward any SortCriteria they receive.
	public static final String SORT_CAPABILITIES = "";

	// Used only to look up the local IP address for getBaseURL.
	private final UpnpPlatform mPlatform;
	// Answers every action except the two capability queries, and supplies the property change
	// support that jUPnP events from.
	private final IServerController mServerController;

	public ContentDirectoryService(UpnpPlatform platform, IServerController serverController) {
		mPlatform = platform;
		mServerController = serverController;
	}

	// jUPnP looks this method up by name. The controller fires SystemUpdateID on it.
	public PropertyChangeSupport getPropertyChangeSupport() {
		return mServerController.getContentDirectoryPropertyChangeSupport();
	}

	@UpnpAction(out = @UpnpOutputArgument(name = "SearchCaps", stateVariable = "SearchCapabilities"))
	public String getSearchCapabilities() {
		return SEARCH_CAPABILITIES;
	}

	@UpnpAction(out = @UpnpOutputArgument(name = "SortCaps", stateVariable = "SortCapabilities"))
	public String getSortCapabilities() {
		return SORT_CAPABILITIES;
	}

	@UpnpAction(out = @UpnpOutputArgument(name = "Id", stateVariable = "SystemUpdateID"))
	public UnsignedIntegerFourBytes getSystemUpdateID() {
		// Read from the controller on each call rather than kept here.
		return mServerController.getSystemUpdateID();
	}

	// getterName picks the BrowseResult method for each output: NumberReturned from getCount,
	// TotalMatches from getTotalMatches and UpdateID from getContainerUpdateID.
	@UpnpAction(
			out = {
					@UpnpOutputArgument(name = "Result", stateVariable = "A_ARG_TYPE_Result", getterName = "getResult"),
					@UpnpOutputArgument(name = "NumberReturned", stateVariable = "A_ARG_TYPE_Count", getterName = "getCount"),
					@UpnpOutputArgument(name = "TotalMatches", stateVariable = "A_ARG_TYPE_Count", getterName = "getTotalMatches"),
					@UpnpOutputArgument(name = "UpdateID", stateVariable = "A_ARG_TYPE_UpdateID", getterName = "getContainerUpdateID")
			}
	)
	public BrowseResult browse(
			@UpnpInputArgument(name = "ObjectID", stateVariable = "A_ARG_TYPE_ObjectID") String objectID,
			@UpnpInputArgument(name = "BrowseFlag", stateVariable = "A_ARG_TYPE_BrowseFlag") String browseFlag,
			@UpnpInputArgument(name = "Filter", stateVariable = "A_ARG_TYPE_Filter") String filter,
			@UpnpInputArgument(name = "StartingIndex", stateVariable = "A_ARG_TYPE_Index") UnsignedIntegerFourBytes startingIndex,
			@UpnpInputArgument(name = "RequestedCount", stateVariable = "A_ARG_TYPE_Count") UnsignedIntegerFourBytes requestedCount,
			@UpnpInputArgument(name = "SortCriteria", stateVariable = "A_ARG_TYPE_SortCriteria") String sortCriteria)
					throws ContentDirectoryExceptionEx {
		// BrowseFlag.valueOrNullOf gives null for a flag it does not know, so the controller can
		// receive null. getValue gives the index and count as Long values. SortCriterion.valueOf
		// splits the comma-separated criteria, e.g. +dc:title,-dc:date becomes ascending title
		// then descending date.
		return mServerController.browse(objectID, BrowseFlag.valueOrNullOf(browseFlag), filter,
				startingIndex.getValue(), requestedCount.getValue(), SortCriterion.valueOf(sortCriteria), getBaseURL());
	}

	@UpnpAction(
			out = {
					@UpnpOutputArgument(name = "Result", stateVariable = "A_ARG_TYPE_Result", getterName = "getResult"),
					@UpnpOutputArgument(name = "NumberReturned", stateVariable = "A_ARG_TYPE_Count", getterName = "getCount"),
					@UpnpOutputArgument(name = "TotalMatches", stateVariable = "A_ARG_TYPE_Count", getterName = "getTotalMatches"),
					@UpnpOutputArgument(name = "UpdateID", stateVariable = "A_ARG_TYPE_UpdateID", getterName = "getContainerUpdateID")
			}
	)
	public BrowseResult search(
			@UpnpInputArgument(name = "ContainerID", stateVariable = "A_ARG_TYPE_ObjectID") String containerID,
			@UpnpInputArgument(name = "SearchCriteria", stateVariable = "A_ARG_TYPE_SearchCriteria") String searchCriteria,
			@UpnpInputArgument(name = "Filter", stateVariable = "A_ARG_TYPE_Filter") String filter,
			@UpnpInputArgument(name = "StartingIndex", stateVariable = "A_ARG_TYPE_Index") UnsignedIntegerFourBytes startingIndex,
			@UpnpInputArgument(name = "RequestedCount", stateVariable = "A_ARG_TYPE_Count") UnsignedIntegerFourBytes requestedCount,
			@UpnpInputArgument(name = "SortCriteria", stateVariable = "A_ARG_TYPE_SortCriteria") String sortCriteria)
					throws ContentDirectoryExceptionEx {
		// Unlike browse, the criteria string reaches the controller unparsed; index, count and
		// sort criteria are converted as in browse.
		return mServerController.search(containerID, searchCriteria, filter,
				startingIndex.getValue(), requestedCount.getValue(), SortCriterion.valueOf(sortCriteria), getBaseURL());
	}

	// CreateObject types Elements with A_ARG_TYPE_Result, the same variable as the browse Result
	// output, and answers the new ObjectID and Result through CreationResult's getObjectID and
	// getResult.
	@UpnpAction(
			out = {
					@UpnpOutputArgument(name = "ObjectID", stateVariable = "A_ARG_TYPE_ObjectID", getterName = "getObjectID"),
					@UpnpOutputArgument(name = "Result", stateVariable = "A_ARG_TYPE_Result", getterName = "getResult")
			}
	)
	public CreationResult createObject(
			@UpnpInputArgument(name = "ContainerID", stateVariable = "A_ARG_TYPE_ObjectID") String containerID,
			@UpnpInputArgument(name = "Elements", stateVariable = "A_ARG_TYPE_Result") String elements)
					throws ContentDirectoryExceptionEx {
		// Every CreateObject request goes to addToPlaylist with the container ID and Elements text
		// as received; no other kind of creation is handled here.
		return mServerController.addToPlaylist(containerID, elements, getBaseURL());
	}

	// Resource URIs are built on the address this device answers on, as DIDLObjectRetriever does.
	private URI getBaseURL() {
		// The URI has a scheme and host only, with no port or path. URI.create throws
		// IllegalArgumentException if the joined string does not parse.
		return URI.create("http://" + mPlatform.getNetworkUtils().getLocalIPAddress());
	}
}
