/*
 * Sends one RecorderManagement SetLowCutFrequency request carrying an int and ends the command
 * when the device answers. startCommand wraps getService() and the stored frequency in a
 * SetLowCutFrequency callback and executes it. The success and failure overrides both end in
 * doTerminate: null on success, and the invocation's failure otherwise.
 */
package com.pribenix.upnp.control.action.recordermanagement;

import android.content.Context;

import com.pribenix.upnp.control.action.AbstractActionCommand;
import com.pribenix.upnp.control.action.ActionCommandListener;
import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.service.recordermanagement.callback.SetLowCutFrequency;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;

public class SetLowCutFrequencyActionCommand extends AbstractActionCommand<ActionCommandListener> {
	private final String SERVICE_NAME = "RecorderManagement";
	private final String ACTION_NAME = "SetLowCutFrequency";
	
	/**
	 * No unit conversion or range check is done here; the int is forwarded to the callback as
	 * given.
	 */
	private final int mLowCutFreq;
	
	public SetLowCutFrequencyActionCommand(Context context,
			ControlPoint controlPoint,
			UpnpDevice targetDevice,
			int lowCutFreq) {
		super(context, controlPoint, targetDevice);
		
		mLowCutFreq = lowCutFreq;
	}
	
	@Override
	protected void continueCommand() {
		
	}

	@Override
	protected void startCommand() {
		ActionCallback action = new SetLowCutFrequency(getService(), mLowCutFreq) {
			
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
		
		// Returns right after handing the action to the control point; completion is reported only
		// through the callbacks.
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
