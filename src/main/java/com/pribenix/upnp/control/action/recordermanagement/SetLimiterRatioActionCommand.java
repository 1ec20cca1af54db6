/*
 * Sends one RecorderManagement SetLimiterRatio request with an int value and closes the command
 * once the device answers. startCommand builds a SetLimiterRatio callback from getService() and
 * the stored ratio, then executes it. On success, doTerminate receives null. On failure, it
 * receives the failure held by the invocation.
 */
package com.pribenix.upnp.control.action.recordermanagement;

import android.content.Context;

import com.pribenix.upnp.control.action.AbstractActionCommand;
import com.pribenix.upnp.control.action.ActionCommandListener;
import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.service.recordermanagement.callback.SetLimiterRatio;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;

public class SetLimiterRatioActionCommand extends AbstractActionCommand<ActionCommandListener> {
	private final String SERVICE_NAME = "RecorderManagement";
	private final String ACTION_NAME = "SetLimiterRatio";
	
	/**
	 * Kept as given, with no bounds check; it goes straight into the SetLimiterRatio callback.
	 */
	private final int mLimiterRatio;
	
	public SetLimiterRatioActionCommand(Context context,
			ControlPoint controlPoint,
			UpnpDevice targetDevice,
			int limiterRatio) {
		super(context, controlPoint, targetDevice);
		
		mLimiterRatio = limiterRatio;
	}
	
	@Override
	protected void continueCommand() {
		
	}

	@Override
	protected void startCommand() {
		ActionCallback action = new SetLimiterRatio(getService(), mLimiterRatio) {
			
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
		
		// The control point runs the action; the outcome returns later through success or failure,
		// not from this call.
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
