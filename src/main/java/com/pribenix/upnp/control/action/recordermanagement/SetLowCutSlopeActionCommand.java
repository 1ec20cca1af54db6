/*
 * Sends one RecorderManagement SetLowCutSlope request with an int and ends the command on the
 * reply. startCommand creates a SetLowCutSlope callback from getService() and the stored slope,
 * and the control point executes it. The success override calls doTerminate(null). The failure
 * override passes on the invocation's failure.
 */
package com.pribenix.upnp.control.action.recordermanagement;

import android.content.Context;

import com.pribenix.upnp.control.action.AbstractActionCommand;
import com.pribenix.upnp.control.action.ActionCommandListener;
import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.service.recordermanagement.callback.SetLowCutSlope;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;

public class SetLowCutSlopeActionCommand extends AbstractActionCommand<ActionCommandListener> {
	private final String SERVICE_NAME = "RecorderManagement";
	private final String ACTION_NAME = "SetLowCutSlope";
	
	/**
	 * Stored once and passed unchanged to SetLowCutSlope; the value is not checked here.
	 */
	private final int mLowCutSlope;
	
	public SetLowCutSlopeActionCommand(Context context,
			ControlPoint controlPoint,
			UpnpDevice targetDevice,
			int lowCutSlope) {
		super(context, controlPoint, targetDevice);
		
		mLowCutSlope = lowCutSlope;
	}
	
	@Override
	protected void continueCommand() {
		
	}

	@Override
	protected void startCommand() {
		ActionCallback action = new SetLowCutSlope(getService(), mLowCutSlope) {
			
			@Override
			public void success(ActionInvocation invocation) {
				// Guarded on mLooper, so doTerminate runs only while mLooper is non-null.
				if (mLooper != null) {
					doTerminate(null);
				}
			}
			
			@Override
			public void failure(ActionInvocation invocation, UpnpResponse operation,
					String defaultMsg) {
				if (mLooper != null) {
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
