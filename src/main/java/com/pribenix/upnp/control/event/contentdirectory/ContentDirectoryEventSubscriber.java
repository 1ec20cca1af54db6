/*
 * Turns ContentDirectory GENA events into SystemUpdateID callbacks. After the base class handles
 * the event, the SystemUpdateID state variable is read. When it holds an UnsignedVariableInteger,
 * its long value goes to receivedSystemUpdateID, which notifies the listener unless the
 * subscription is stopped.
 */
package com.pribenix.upnp.control.event.contentdirectory;

import com.pribenix.upnp.control.event.AbstractEventSubscriber;

import org.jupnp.model.gena.GENASubscription;
import org.jupnp.model.state.StateVariableValue;
import org.jupnp.model.types.UnsignedVariableInteger;

public class ContentDirectoryEventSubscriber extends AbstractEventSubscriber {

	private final String SERVICE_NAME = "ContentDirectory";
	private final String SYSTEM_UPDATE_ID = "SystemUpdateID";

	public ContentDirectoryEventSubscriber() {
		super();
	}

	public ContentDirectoryEventSubscriber(int requestedSubscriptionDuration) {
		super(requestedSubscriptionDuration);
	}

	@Override
	protected synchronized void eventReceived(GENASubscription subscription) {
		super.eventReceived(subscription);

		StateVariableValue systemUpdateIDValue = getStateVariableValue(subscription, SYSTEM_UPDATE_ID);
		if (systemUpdateIDValue != null) {
			Object object = systemUpdateIDValue.getValue();
			if (object != null && object instanceof UnsignedVariableInteger) {
				UnsignedVariableInteger integerValue = (UnsignedVariableInteger)object;
				receivedSystemUpdateID(integerValue.getValue());
			}
		}
	}

	private void receivedSystemUpdateID(long systemUpdateId) {
		// Unlike the LastChange subscribers, nothing catches here, so a listener exception
		// propagates out of eventReceived.
		synchronized (mListenerLocker) {
			if (!mStopSubscription) {
				if (mListener != null && mListener instanceof ContentDirectoryEventSubscriberListener) {
					ContentDirectoryEventSubscriberListener contentDirectoryEventSubscriberListener =
									(ContentDirectoryEventSubscriberListener)mListener;
					contentDirectoryEventSubscriberListener.receivedSystemUpdateID(
									mTargetDevice, systemUpdateId, mUserData);
				}
			}
		}
	}

	@Override
	protected String getServiceName() {
		return SERVICE_NAME;
	}
}
