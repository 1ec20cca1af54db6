/*
 * Extends the jUPnP LastChange so that firing publishes the pending event XML as a "LastChange"
 * property change and then clears it. Nothing is published when no events are pending.
 */
package com.pribenix.upnp.model.types;

import org.jupnp.internal.compat.java.beans.PropertyChangeSupport;

import org.jupnp.support.lastchange.Event;
import org.jupnp.support.lastchange.LastChange;
import org.jupnp.support.lastchange.LastChangeParser;

public class LastChangeEx extends LastChange {


    public LastChangeEx(String xml) {
        super(xml);
    }

    public LastChangeEx(LastChangeParser parser, Event firstEvent) {
        super(parser, firstEvent);
    }

    public LastChangeEx(LastChangeParser parser) {
        super(parser);
    }

    public LastChangeEx(LastChangeParser parser, String xml) throws Exception {
        super(parser, xml);
    }

    @Override
    synchronized public void fire(PropertyChangeSupport changeSupport) {
        // A null or empty serialization means there is nothing to send, so no event fires and no
        // state is cleared. The old value "" always differs from the non-empty new value, so
        // listeners are notified.
        String lastChanges = toString();
        if (lastChanges != null && lastChanges.length() > 0) {
            changeSupport.firePropertyChange("LastChange", "", lastChanges);
            // Clearing after firing keeps the next fire from sending the same changes again.
            reset();
        }
    }

}
