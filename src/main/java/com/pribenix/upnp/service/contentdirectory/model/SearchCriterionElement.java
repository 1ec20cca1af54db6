/*
 * Base for search criterion elements; by default an element yields no query text.
 */
package com.pribenix.upnp.service.contentdirectory.model;

import org.jupnp.support.model.DIDLObject;

public abstract class SearchCriterionElement {
	public String toQueryString(DIDLObject.Class didlClass) {
		return null;
	}
}
