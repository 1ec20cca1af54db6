/*
 * Sends one RecorderManagement SetLimiterReleaseTime request holding an int and terminates the
 * command on the reply. startCommand creates a SetLimiterReleaseTime callback from getService()
 * and the stored value, and gives it to the control point. The anonymous success and failure
 * overrides report the outcome through doTerminate.
 */
package com.pribenix.upnp.control.action.recordermanagement;

import android.content.Context;

import com.pribenix.upnp.control.action.AbstractActionCommand;
import com.pribenix.upnp.control.action.ActionCommandListener;
import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.service.recordermanagement.callback.SetLimiterReleaseTime;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;

public class SetLimiterReleaseTimeActionCommand extends AbstractActionCommand<ActionCommandListener> {
	private final String SERVICE_NAME = "RecorderManagement";
	private final String ACTION_NAME = "SetLimiterReleaseTime";
	
	/**
	 * Set once in the constructor; changing the device value again means building and starting
	 * another command.
	 */
	private final int mLimiterReleaseTime;
	
	public SetLimiterReleaseTimeActionCommand(Context context,
			ControlPoint controlPoint,
			UpnpDevice targetDevice,
			int limiterReleaseTime) {
		super(context, controlPoint, targetDevice);
		
		mLimiterReleaseTime = limiterReleaseTime;
	}
	
	@Override
	protected void continueCommand() {
		
	}

	@Override
	protected void startCommand() {
		ActionCallback action = new SetLimiterReleaseTime(getService(), mLimiterReleaseTime) {
			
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
					// The failure taken from the invocation is passed to doTerminate, while
					// success passes null, so the argument is what separates the two outcomes.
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
