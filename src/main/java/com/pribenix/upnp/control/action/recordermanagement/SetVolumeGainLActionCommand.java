/*
 * Sends the RecorderManagement "SetVolumeGainL" action with one int to the target device and
 * finishes the command on the device's reply. The constructor holds the value. startCommand wraps
 * it in a SetVolumeGainL callback for getService() and gives that callback to the control point.
 * Its success override terminates with null, and its failure override terminates with the
 * invocation's failure; both act only if mLooper is non-null.
 */
package com.pribenix.upnp.control.action.recordermanagement;

import android.content.Context;

import com.pribenix.upnp.control.action.AbstractActionCommand;
import com.pribenix.upnp.control.action.ActionCommandListener;
import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.service.recordermanagement.callback.SetVolumeGainL;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;

public class SetVolumeGainLActionCommand extends AbstractActionCommand<ActionCommandListener> {

	private final String SERVICE_NAME = "RecorderManagement";
	private final String ACTION_NAME = "SetVolumeGainL";
	
	/**
	 * Final, set once, and sent to the device without any range check.
	 */
	private final int mVolGainL;
	
	public SetVolumeGainLActionCommand(final Context context, final ControlPoint controlPoint,
			final UpnpDevice targetDevice, final int volGainL) {
		super(context, controlPoint, targetDevice);
		mVolGainL = volGainL;
	}

	@Override
	protected void startCommand() {
		final ActionCallback action = new SetVolumeGainL(getService(), mVolGainL) {
			@Override
			public void success(final ActionInvocation invocation) {
				// With a null mLooper the success is ignored and the command is not terminated
				// here.
				if (mLooper != null) {
					doTerminate(null);
				}
			}

			@Override
			public void failure(final ActionInvocation invocation, final UpnpResponse operation, final String defaultMsg) {
				if (mLooper != null) {
					// The error handed to doTerminate is the invocation's failure, not defaultMsg
					// or the UpnpResponse.
					doTerminate(invocation.getFailure());
				}
			}
		};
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

	/**
	 * Matches the SetVolumeGainL callback class created in startCommand.
	 */
	@Override
	protected String getActionName() {
		return ACTION_NAME;
	}

}
