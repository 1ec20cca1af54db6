/*
 * Sends one RecorderManagement SetLimiterThreshold request with an int and ends the command when
 * the device replies. startCommand builds a SetLimiterThreshold callback around getService() and
 * the stored threshold, then executes it on the control point. Success leads to doTerminate(null).
 * Failure leads to doTerminate with the invocation's failure, but in both cases only while mLooper
 * is set.
 */
package com.pribenix.upnp.control.action.recordermanagement;

import android.content.Context;

import com.pribenix.upnp.control.action.AbstractActionCommand;
import com.pribenix.upnp.control.action.ActionCommandListener;
import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.service.recordermanagement.callback.SetLimiterThreshold;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;

public class SetLimiterThresholdActionCommand extends AbstractActionCommand<ActionCommandListener> {
	private final String SERVICE_NAME = "RecorderManagement";
	private final String ACTION_NAME = "SetLimiterThreshold";
	
	/**
	 * Passed unchanged to the callback; this class neither checks nor converts the number.
	 */
	private final int mLimiterThreshold;
	
	public SetLimiterThresholdActionCommand(Context context,
			ControlPoint controlPoint,
			UpnpDevice targetDevice,
			int limiterThreshold) {
		super(context, controlPoint, targetDevice);
		
		mLimiterThreshold = limiterThreshold;
	}
	
	/**
	 * Left empty, because the request finishes through the callbacks alone.
	 */
	@Override
	protected void continueCommand() {
		
	}

	@Override
	protected void startCommand() {
		ActionCallback action = new SetLimiterThreshold(getService(), mLimiterThreshold) {
			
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
