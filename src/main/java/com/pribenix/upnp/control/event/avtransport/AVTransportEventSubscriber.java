/*
 * Turns AVTransport GENA events into parsed LastChange callbacks. eventReceived first lets the
 * base class handle the subscription, then reads the LastChange state variable, parses its string
 * with the AVTransport LastChange parser and hands the result to receivedLastChange. That method
 * calls the listener only when the subscription is not stopped and the listener implements the
 * AVTransport listener interface.
 */
package com.pribenix.upnp.control.event.avtransport;

import com.pribenix.upnp.control.event.AbstractEventSubscriber;
import com.pribenix.upnp.utils.LogHelper;

import org.jupnp.model.gena.GENASubscription;
import org.jupnp.model.state.StateVariableValue;
import org.jupnp.support.avtransport.lastchange.AVTransportLastChangeParser;
import org.jupnp.support.lastchange.LastChange;

public class AVTransportEventSubscriber extends AbstractEventSubscriber {

	private final String SERVICE_NAME = "AVTransport";
	private final String LAST_CHANGE = "LastChange";

	public AVTransportEventSubscriber() {
		super();
	}

	public AVTransportEventSubscriber(int requestedSubscriptionDuration) {
		super(requestedSubscriptionDuration);
	}

	@Override
	protected synchronized void eventReceived(GENASubscription subscription) {
		super.eventReceived(subscription);

		StateVariableValue lastChangeValue = getStateVariableValue(subscription, LAST_CHANGE);
		if (lastChangeValue != null) {
			Object object = lastChangeValue.getValue();
			if (object != null && object instanceof String) {
				try {
					LastChange lastChange = new LastChange(new AVTransportLastChangeParser(), (String)object);
					receivedLastChange(lastChange);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void receivedLastChange(final LastChange lastChange) {
		// The stop flag and the listener are read while holding mListenerLocker, so the check and
		// the callback run under one lock. The toString is built only in debug mode, and listener
		// exceptions are caught and printed.
		synchronized (mListenerLocker) {
			try {
				if (!mStopSubscription) {
					if (LogHelper.isDebug()) {
						LogHelper.d(TAG, "receivedLastChange", lastChange.toString());
					}

					if (mListener != null && mListener instanceof AVTransportEventSubscriberListener) {
						AVTransportEventSubscriberListener avEventSubscriberListener =
										(AVTransportEventSubscriberListener)mListener;
						avEventSubscriberListener.receivedLastChange(
										mTargetDevice, lastChange, mUserData);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected String getServiceName() {
		return SERVICE_NAME;
	}
}
