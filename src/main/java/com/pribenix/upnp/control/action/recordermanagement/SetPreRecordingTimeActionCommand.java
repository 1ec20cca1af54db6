/*
 * Sends one int to the target device through the RecorderManagement "SetPreRecordingTime" action
 * and ends the command when the device replies. The constructor records the value. startCommand
 * builds a SetPreRecordingTime callback around getService() and that value, then executes it on
 * the control point. Success ends the command through doTerminate with null, and failure ends it
 * with the invocation's failure, in each case only when mLooper is non-null.
 */
package com.pribenix.upnp.control.action.recordermanagement;

import android.content.Context;

import com.pribenix.upnp.control.action.AbstractActionCommand;
import com.pribenix.upnp.control.action.ActionCommandListener;
import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.service.recordermanagement.callback.SetPreRecordingTime;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;

public class SetPreRecordingTimeActionCommand extends AbstractActionCommand<ActionCommandListener> {

	private final String SERVICE_NAME = "RecorderManagement";
	private final String ACTION_NAME = "SetPreRecordingTime";
	
	/**
	 * Forwarded as is, with no range or unit check here; zero or negative values go to the device
	 * unchanged.
	 */
	private final int mPreRecTime;
	
	public SetPreRecordingTimeActionCommand(final Context context, final ControlPoint controlPoint,
			final UpnpDevice targetDevice, final int preRecTime) {
		super(context, controlPoint, targetDevice);
		mPreRecTime = preRecTime;
	}

	@Override
	protected void startCommand() {
		final ActionCallback action = new SetPreRecordingTime(getService(), mPreRecTime) {
			@Override
			public void success(final ActionInvocation invocation) {
				// If mLooper is null the reply is not acted on and doTerminate is not called.
				if (mLooper != null) {
					doTerminate(null);
				}
			}

			@Override
			public void failure(final ActionInvocation invocation, final UpnpResponse operation, final String defaultMsg) {
				if (mLooper != null) {
					// doTerminate gets the invocation's failure object, so callers see the device
					// or transport error carried there.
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

	@Override
	protected String getActionName() {
		return ACTION_NAME;
	}

}
