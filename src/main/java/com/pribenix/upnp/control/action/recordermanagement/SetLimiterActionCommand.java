/*
 * Sends one RecorderManagement SetLimiter request carrying a boolean to the target device, then
 * ends the command. startCommand builds a SetLimiter callback from getService() and the stored
 * flag, and hands it to the control point. When the reply comes back, the success override calls
 * doTerminate with null. The failure override calls doTerminate with the invocation's failure.
 */
package com.pribenix.upnp.control.action.recordermanagement;

import android.content.Context;

import com.pribenix.upnp.control.action.AbstractActionCommand;
import com.pribenix.upnp.control.action.ActionCommandListener;
import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.service.recordermanagement.callback.SetLimiter;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;

public class SetLimiterActionCommand extends AbstractActionCommand<ActionCommandListener> {
	private final String SERVICE_NAME = "RecorderManagement";
	private final String ACTION_NAME = "SetLimiter";
	
	/**
	 * Fixed at construction and passed unchanged to the callback, so each new value needs a new
	 * command.
	 */
	private final boolean mLimiter;
	
	public SetLimiterActionCommand(Context context,
			ControlPoint controlPoint,
			UpnpDevice targetDevice,
			boolean limiter) {
		super(context, controlPoint, targetDevice);
		
		mLimiter = limiter;
	}
	
	/**
	 * Does nothing, because the command finishes inside the callbacks that startCommand sets up.
	 */
	@Override
	protected void continueCommand() {
		
	}

	@Override
	protected void startCommand() {
		ActionCallback action = new SetLimiter(getService(), mLimiter) {
			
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

	/**
	 * Supplies SERVICE_NAME to the base class, together with getActionName below.
	 */
	@Override
	protected String getServiceName() {
		return SERVICE_NAME;
	}

	@Override
	protected String getActionName() {
		return ACTION_NAME;
	}
}
