/*
 * Supplies jupnp's LastChangeParser with the XML namespace used by recorder-management events and
 * the set of evented variable classes, taken from RecorderManagementVariable.ALL, so parsed
 * LastChange objects hold the value types that RecorderManagementLastChange later reads.
 */
package com.pribenix.upnp.service.recordermanagement.lastchange;

import java.util.Set;

import javax.xml.transform.Source;

import org.jupnp.support.lastchange.EventedValue;
import org.jupnp.support.lastchange.LastChangeParser;

public class RecorderManagementLastChangeParser extends LastChangeParser {

    public static final String NAMESPACE_URI = "urn:schemas-pribenix-com:metadata-1-0/RECM/";
    public static final String SCHEMA_RESOURCE = "com/pribenix/upnp/service/recordermanagement/metadata-1.0-recm.xsd";

    @Override
    protected String getNamespace() {
        return NAMESPACE_URI;
    }

    @Override
    protected Source[] getSchemaSources() {
        return null;
    }

    @Override
    protected Set<Class<? extends EventedValue<?>>> getEventedVariables() {
        return RecorderManagementVariable.ALL;
    }
}
