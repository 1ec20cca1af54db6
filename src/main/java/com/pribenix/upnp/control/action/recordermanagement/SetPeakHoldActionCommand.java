/*
 * Sends one RecorderManagement SetPeakHold request carrying a RecordPeakHold value, then ends the
 * command. startCommand builds a SetPeakHold callback from getService() and the stored value, and
 * hands it to the control point. The success override calls doTerminate(null). The failure
 * override calls doTerminate with the invocation's failure, and each does so only while mLooper is
 * set.
 */
package com.pribenix.upnp.control.action.recordermanagement;

import android.content.Context;

import com.pribenix.upnp.control.action.AbstractActionCommand;
import com.pribenix.upnp.control.action.ActionCommandListener;
import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.service.recordermanagement.callback.SetPeakHold;
import com.pribenix.upnp.service.recordermanagement.model.RecordPeakHold;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;

public class SetPeakHoldActionCommand extends AbstractActionCommand<ActionCommandListener> {
	
private final String SERVICE_NAME = "RecorderManagement";
	
	private final String ACTION_NAME = "SetPeakHold";
	
	/**
	 * The reference is kept as passed in; there is no null check here, and SetPeakHold receives it
	 * as given.
	 */
	private final RecordPeakHold mPeakHold;
	
	public SetPeakHoldActionCommand(Context context, 
			ControlPoint controlPoint,
			UpnpDevice targetDevice,
			RecordPeakHold peakHold) {
		super(context, controlPoint, targetDevice);
		
		mPeakHold = peakHold;
	}

	@Override
	protected void continueCommand() {	
	}


	@Override
	protected void startCommand() {

		ActionCallback aciton = new SetPeakHold(getService(), mPeakHold) {
			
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
		
		// The control point runs the action; the result comes back later through success or
		// failure.
		mControlPoint.execute(aciton);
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
