/*
 * Sends one RecorderManagement SetMonitoring request carrying a boolean to the target device and
 * ends the command on the reply. startCommand builds a SetMonitoring callback from getService()
 * and the stored flag and executes it on the control point. On success, doTerminate gets null. On
 * failure, it gets the invocation's failure.
 */
package com.pribenix.upnp.control.action.recordermanagement;

import android.content.Context;

import com.pribenix.upnp.control.action.AbstractActionCommand;
import com.pribenix.upnp.control.action.ActionCommandListener;
import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.service.recordermanagement.callback.SetMonitoring;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;

public class SetMonitoringActionCommand extends AbstractActionCommand<ActionCommandListener> {
	private final String SERVICE_NAME = "RecorderManagement";
	private final String ACTION_NAME = "SetMonitoring";
	
	/**
	 * Fixed at construction, so turning the setting back means building another command.
	 */
	private final boolean mMonitoring;
	
	public SetMonitoringActionCommand(Context context,
			ControlPoint controlPoint,
			UpnpDevice targetDevice,
			boolean monitoring) {
		super(context, controlPoint, targetDevice);
		
		mMonitoring = monitoring;
	}
	
	/**
	 * Nothing to resume, because the command ends inside the callbacks.
	 */
	@Override
	protected void continueCommand() {
		
	}

	@Override
	protected void startCommand() {
		ActionCallback action = new SetMonitoring(getService(), mMonitoring) {
			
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
