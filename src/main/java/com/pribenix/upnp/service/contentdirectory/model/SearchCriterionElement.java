package com.pribenix.upnp.service.contentdirectory.model;

import org.fourthline.cling.support.model.DIDLObject;

/**
 * The default null means the element contributes nothing to the query.
 */
public abstract class SearchCriterionElement {
	public String toQueryString(DIDLObject.Class didlClass) {
		return null;
	}
}
