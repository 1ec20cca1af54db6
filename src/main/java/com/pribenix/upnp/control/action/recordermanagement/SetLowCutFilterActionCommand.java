/*
 * Sends one RecorderManagement SetLowCutFilter request carrying a boolean and ends the command on
 * the reply. startCommand puts getService() and the stored flag into a SetLowCutFilter callback
 * and executes it. The success override terminates with null, and the failure override terminates
 * with the invocation's failure.
 */
package com.pribenix.upnp.control.action.recordermanagement;

import android.content.Context;

import com.pribenix.upnp.control.action.AbstractActionCommand;
import com.pribenix.upnp.control.action.ActionCommandListener;
import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.service.recordermanagement.callback.SetLowCutFilter;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;

public class SetLowCutFilterActionCommand extends AbstractActionCommand<ActionCommandListener> {
	private final String SERVICE_NAME = "RecorderManagement";
	private final String ACTION_NAME = "SetLowCutFilter";
	
	/**
	 * Fixed for the life of the command and handed as is to SetLowCutFilter.
	 */
	private final boolean mLowCutFilter;
	
	public SetLowCutFilterActionCommand(Context context,
			ControlPoint controlPoint,
			UpnpDevice targetDevice,
			boolean lowCutFilter) {
		super(context, controlPoint, targetDevice);
		
		mLowCutFilter = lowCutFilter;
	}
	
	@Override
	protected void continueCommand() {
		
	}

	@Override
	protected void startCommand() {
		ActionCallback action = new SetLowCutFilter(getService(), mLowCutFilter) {
			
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
					// A failed invocation carries its failure here, so doTerminate gets a non-null
					// argument, unlike on success.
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
