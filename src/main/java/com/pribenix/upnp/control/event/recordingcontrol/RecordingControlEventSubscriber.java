/*
 * Turns RecordingControl GENA events into RecordingControlLastChange callbacks. eventReceived lets
 * the base class handle the event, parses the LastChange string with
 * RecordingControlLastChangeParser and passes it to receivedLastChange. That method wraps it in a
 * new RecordingControlLastChange and calls the listener if it implements
 * RecordingControlEventSubscriberListener.
 */
package com.pribenix.upnp.control.event.recordingcontrol;

import com.pribenix.upnp.control.event.AbstractEventSubscriber;
import com.pribenix.upnp.service.recordingcontrol.lastchange.RecordingControlLastChange;
import com.pribenix.upnp.service.recordingcontrol.lastchange.RecordingControlLastChangeParser;

import org.jupnp.model.gena.GENASubscription;
import org.jupnp.model.state.StateVariableValue;
import org.jupnp.support.lastchange.LastChange;

public class RecordingControlEventSubscriber extends AbstractEventSubscriber {

	private final String SERVICE_NAME = "RecordingControl";

	public RecordingControlEventSubscriber() {
		super();
	}

	public RecordingControlEventSubscriber(int requestedSubscriptionDuration) {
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
					LastChange lastChange = new LastChange(new RecordingControlLastChangeParser(), (String)object);
					receivedLastChange(lastChange);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void receivedLastChange(final LastChange lastChange) {
		// The stop flag is read before the lock is taken. The wrapper is created only for a
		// matching listener, and exceptions from its construction or from the callback are caught
		// and printed.
		if (!mStopSubscription) {
			synchronized (mListenerLocker) {
				try {
					if (mListener != null && mListener instanceof RecordingControlEventSubscriberListener) {
						RecordingControlEventSubscriberListener recordingControlEventSubscriberListener =
										(RecordingControlEventSubscriberListener)mListener;
						recordingControlEventSubscriberListener.receivedLastChange(
										mTargetDevice,
										new RecordingControlLastChange(lastChange),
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
