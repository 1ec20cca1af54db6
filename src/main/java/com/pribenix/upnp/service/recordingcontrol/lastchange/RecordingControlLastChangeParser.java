/*
 * Plugs recording control into jupnp's LastChangeParser. It supplies the namespace and the set of
 * evented-value classes from RecordingControlVariable, which limits which elements the parser
 * turns into values.
 */
package com.pribenix.upnp.service.recordingcontrol.lastchange;

import java.util.Set;

import javax.xml.transform.Source;

import org.jupnp.support.lastchange.EventedValue;
import org.jupnp.support.lastchange.LastChangeParser;

public class RecordingControlLastChangeParser extends LastChangeParser {

	public static final String NAMESPACE_URI = "urn:schemas-pribenix-com:metadata-1-0/RECC/";
	public static final String SCHEMA_RESOURCE = "com/pribenix/upnp/service/recordingcontrol/metadata-1.0-recc.xsd";

	@Override
	protected String getNamespace() {
		// The namespace jupnp's LastChangeParser uses for this service's Event document.
		return NAMESPACE_URI;
	}

	@Override
	protected Source[] getSchemaSources() {
		// Returning null leaves the SAX parser without a schema, so events are not validated
		// against an XSD.
		return null;
	}

	@Override
	protected Set<Class<? extends EventedValue<?>>> getEventedVariables() {
		// Only elements whose classes are in this set can be turned into evented values.
		return RecordingControlVariable.ALL;
	}
}
