/*
 * Sends one RecorderManagement SetPhantomPower request carrying a boolean and ends the command
 * once the device responds. startCommand builds a SetPhantomPower callback from getService() and
 * the stored flag and executes it on the control point. Success terminates with null. Failure
 * terminates with the failure taken from the invocation.
 */
package com.pribenix.upnp.control.action.recordermanagement;

import android.content.Context;

import com.pribenix.upnp.control.action.AbstractActionCommand;
import com.pribenix.upnp.control.action.ActionCommandListener;
import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.service.recordermanagement.callback.SetPhantomPower;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;

public class SetPhantomPowerActionCommand extends AbstractActionCommand<ActionCommandListener> {
	private final String SERVICE_NAME = "RecorderManagement";
	private final String ACTION_NAME = "SetPhantomPower";
	
	/**
	 * Set once in the constructor and forwarded unchanged to SetPhantomPower.
	 */
	private final boolean mPhantomPower;
	
	public SetPhantomPowerActionCommand(Context context,
			ControlPoint controlPoint,
			UpnpDevice targetDevice,
			boolean phantomPower) {
		super(context, controlPoint, targetDevice);
		
		mPhantomPower = phantomPower;
	}
	
	@Override
	protected void continueCommand() {
		
	}

	@Override
	protected void startCommand() {
		ActionCallback action = new SetPhantomPower(getService(), mPhantomPower) {
			
			@Override
			public void success(ActionInvocation invocation) {
				if (mLooper != null) {
					doTerminate(null);
				}
			}
			
			@Override
			public void failure(ActionInvocation invocation, UpnpResponse operation,
					String defaultMsg) {
				if (mLooper != null) {
					// Only the invocation's failure is passed on to doTerminate here.
					doTerminate(invocation.getFailure());
				}
			}
		};
		
		mControlPoint.execute(action);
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
