/*
 * Sets the auto hold time on the target device's RecorderManagement service by executing a
 * SetAutoHoldTime callback through the jUPnP control point. The integer time is sent as given. The
 * command ends through doTerminate: with null after success, or with the invocation's failure
 * after an error.
 */
package com.pribenix.upnp.control.action.recordermanagement;

import android.content.Context;

import com.pribenix.upnp.control.action.AbstractActionCommand;
import com.pribenix.upnp.control.action.ActionCommandListener;
import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.service.recordermanagement.callback.SetAutoHoldTime;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;

public class SetAutoHoldTimeActionCommand extends AbstractActionCommand<ActionCommandListener> {

    /**
     * Passed unchanged to SetAutoHoldTime; no bounds are checked here.
     */
    private final int mAutoHoldTime;

    public SetAutoHoldTimeActionCommand(Context context, ControlPoint controlPoint, UpnpDevice targetDevice, int autoHoldTime) {
        super(context, controlPoint, targetDevice);
        mAutoHoldTime = autoHoldTime;
    }

    private final String SERVICE_NAME = "RecorderManagement";
    private final String ACTION_NAME = "SetAutoHoldTime";

    @Override
    protected void startCommand() {

        ActionCallback action = new SetAutoHoldTime(getService(), mAutoHoldTime) {

            @Override
            public void success(ActionInvocation invocation) {
                // Both outcomes first check mLooper and do nothing further when it is null.
                if (mLooper == null) {
                    return;
                }

                doTerminate(null);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                if (mLooper == null) {
                    return;
                }

                // getFailure supplies the jUPnP ActionException recorded on the invocation.
                doTerminate(invocation.getFailure());
            }
        };

        mControlPoint.execute(action);
    }

    /**
     * Has no work; everything happens in startCommand and the callback.
     */
    @Override
    protected void continueCommand() {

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
