/*
 * Sends the RecorderManagement "SetVolumeGainR" action with one int to the target device and ends
 * the command when the device responds. The value comes from the constructor. startCommand builds
 * a SetVolumeGainR callback from getService() and that value, then executes it on the control
 * point. The success override calls doTerminate with null, and the failure override passes the
 * invocation's failure. Each runs only when mLooper is non-null.
 */
package com.pribenix.upnp.control.action.recordermanagement;

import android.content.Context;

import com.pribenix.upnp.control.action.AbstractActionCommand;
import com.pribenix.upnp.control.action.ActionCommandListener;
import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.service.recordermanagement.callback.SetVolumeGainR;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;

public class SetVolumeGainRActionCommand extends AbstractActionCommand<ActionCommandListener> {

	private final String SERVICE_NAME = "RecorderManagement";
	private final String ACTION_NAME = "SetVolumeGainR";
	
	/**
	 * Final and unchecked, so any int, including zero or negatives, reaches the device as given.
	 */
	private final int mVolGainR;
	
	public SetVolumeGainRActionCommand(final Context context, final ControlPoint controlPoint,
			final UpnpDevice targetDevice, final int volGainR) {
		super(context, controlPoint, targetDevice);
		mVolGainR = volGainR;
	}

	@Override
	protected void startCommand() {
		final ActionCallback action = new SetVolumeGainR(getService(), mVolGainR) {
			@Override
			public void success(final ActionInvocation invocation) {
				// A reply arriving while mLooper is null is ignored and the command is left open.
				if (mLooper != null) {
					doTerminate(null);
				}
			}

			@Override
			public void failure(final ActionInvocation invocation, final UpnpResponse operation, final String defaultMsg) {
				if (mLooper != null) {
					// defaultMsg and the UpnpResponse are discarded; the invocation's failure is
					// what doTerminate receives.
					doTerminate(invocation.getFailure());
				}
			}
		};
		// The action runs through the control point; the outcome is delivered later to the
		// overrides above.
		mControlPoint.execute(action);
	}

	@Override
	protected void continueCommand() {
		// Not used.
	}

	@Override
	protected String getServiceName() {
		return SERVICE_NAME;
	}

	@Override
	protected String getActionName() {
		return ACTION_NAME;
	}

}
