/*
 * Sends one RecorderManagement SetLimiterAttackTime request carrying an int to the target device,
 * and ends when the reply arrives. startCommand wraps getService() and the stored value in a
 * SetLimiterAttackTime callback and executes it on the control point. Its success override calls
 * doTerminate(null). Its failure override calls doTerminate with the invocation's failure.
 */
package com.pribenix.upnp.control.action.recordermanagement;

import android.content.Context;

import com.pribenix.upnp.control.action.AbstractActionCommand;
import com.pribenix.upnp.control.action.ActionCommandListener;
import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.service.recordermanagement.callback.SetLimiterAttackTime;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;

public class SetLimiterAttackTimeActionCommand extends AbstractActionCommand<ActionCommandListener> {
	private final String SERVICE_NAME = "RecorderManagement";
	private final String ACTION_NAME = "SetLimiterAttackTime";
	
	/**
	 * No range check is done here, so the int reaches the callback exactly as the caller gave it.
	 */
	private final int mLimiterAttackTime;
	
	public SetLimiterAttackTimeActionCommand(Context context,
			ControlPoint controlPoint,
			UpnpDevice targetDevice,
			int limiterAttackTime) {
		super(context, controlPoint, targetDevice);
		
		mLimiterAttackTime = limiterAttackTime;
	}
	
	@Override
	protected void continueCommand() {
		
	}

	@Override
	protected void startCommand() {
		ActionCallback action = new SetLimiterAttackTime(getService(), mLimiterAttackTime) {
			
			@Override
			public void success(ActionInvocation invocation) {
				// Both callbacks skip doTerminate while mLooper is null, so in that case no
				// termination is signalled.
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
