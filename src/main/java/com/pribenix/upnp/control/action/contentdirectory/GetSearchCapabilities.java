/*
 * Invokes the ContentDirectory GetSearchCapabilities action on a given service and reports the
 * SearchCaps output as a CSV list through the abstract received method. A missing value or a parse
 * error is reported as null.
 */
package com.pribenix.upnp.control.action.contentdirectory;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.csv.CSV;
import org.jupnp.model.types.csv.CSVString;

public abstract class GetSearchCapabilities extends ActionCallback {
    private static final String SERVICE_NAME = "GetSearchCapabilities";

    public GetSearchCapabilities(Service service) {
        // The constant holds the action name; the action is looked up on the supplied service.
        super(new ActionInvocation(service.getAction(SERVICE_NAME)));
    }

    public void success(ActionInvocation invocation) {
        CSV<String> csvSearchCaps = null;

        if (invocation.getOutput("SearchCaps").getValue() != null) {
            try {
                String searchCaps =
                        invocation.getOutput("SearchCaps").getValue().toString();

                // Because received runs inside the try, an exception thrown from it also lands in
                // the catch and causes a second call with null.
                csvSearchCaps = new CSVString(searchCaps);
                received(csvSearchCaps);
            }
            catch (Exception e) {
                e.printStackTrace();
                received(null);
            }
        }
        else {
            received(null);
        }
    }

    public abstract void received(CSV<String> searchCaps);
}
