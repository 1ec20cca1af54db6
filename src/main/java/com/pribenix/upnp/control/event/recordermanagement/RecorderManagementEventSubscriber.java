/*
 * Turns RecorderManagement GENA events into RecorderManagementLastChange callbacks. eventReceived
 * lets the base class handle the event, parses the LastChange string with
 * RecorderManagementLastChangeParser and passes the result to receivedLastChange. That method
 * wraps the result in a new RecorderManagementLastChange for each delivery and calls the listener
 * if it implements RecorderManagementEventSubscriberListener.
 */
package com.pribenix.upnp.control.event.recordermanagement;

import com.pribenix.upnp.control.event.AbstractEventSubscriber;
import com.pribenix.upnp.service.recordermanagement.lastchange.RecorderManagementLastChange;
import com.pribenix.upnp.service.recordermanagement.lastchange.RecorderManagementLastChangeParser;

import org.jupnp.model.gena.GENASubscription;
import org.jupnp.model.state.StateVariableValue;
import org.jupnp.support.lastchange.LastChange;

public class RecorderManagementEventSubscriber extends AbstractEventSubscriber {

	private final String SERVICE_NAME = "RecorderManagement";

	public RecorderManagementEventSubscriber() {
		super();
	}

	public RecorderManagementEventSubscriber(int requestedSubscriptionDuration) {
		super(requestedSubscriptionDuration);
	}

	@Override
	protected synchronized void eventReceived(GENASubscription subscription) {
		super.eventReceived(subscription);

		StateVariableValue lastChangeValue = getStateVariableValue(subscription, "LastChange");
		if (lastChangeValue != null) {
			Object object = lastChangeValue.getValue();
			if (object != null && object instanceof String) {
				try {
					LastChange lastChange = new LastChange(new RecorderManagementLastChangeParser(), (String)object);
					receivedLastChange(lastChange);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void receivedLastChange(final LastChange _lastChange) {
		// The stop flag is read before taking mListenerLocker. The wrapper is built only when a
		// matching listener is set, and failures in building it or in the callback are caught and
		// printed.
		if (!mStopSubscription) {
			synchronized (mListenerLocker) {
				try {
					if (mListener != null && mListener instanceof RecorderManagementEventSubscriberListener) {
						RecorderManagementEventSubscriberListener recorderManagementEventSubscriberListener =
										(RecorderManagementEventSubscriberListener)mListener;
						recorderManagementEventSubscriberListener.receivedLastChange(
										mTargetDevice,
										new RecorderManagementLastChange(_lastChange),
										mUserData);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected String getServiceName() {
		return SERVICE_NAME;
	}
}
