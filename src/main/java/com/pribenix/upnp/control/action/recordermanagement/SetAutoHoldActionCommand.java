/*
 * Turns the auto hold setting of the target device's RecorderManagement service on or off via a
 * SetAutoHold action. startCommand submits the callback to the jUPnP control point. The command
 * ends through doTerminate, with null once the device acknowledges and with the invocation's
 * failure otherwise.
 */
package com.pribenix.upnp.control.action.recordermanagement;

import android.content.Context;

import com.pribenix.upnp.control.action.AbstractActionCommand;
import com.pribenix.upnp.control.action.ActionCommandListener;
import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.service.recordermanagement.callback.SetAutoHold;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;

public class SetAutoHoldActionCommand extends AbstractActionCommand<ActionCommandListener> {

    /**
     * Value to send; it is fixed for the life of the command, so changing it needs a new command.
     */
    private final boolean mAutoHold;

    public SetAutoHoldActionCommand(Context context, ControlPoint controlPoint, UpnpDevice targetDevice, boolean autoHold) {
        super(context, controlPoint, targetDevice);
        mAutoHold = autoHold;
    }

    private final String SERVICE_NAME = "RecorderManagement";
    private final String ACTION_NAME = "SetAutoHold";

    @Override
    protected void startCommand() {

        ActionCallback action = new SetAutoHold(getService(), mAutoHold) {

            @Override
            public void success(ActionInvocation invocation) {
                if (mLooper == null) {
                    return;
                }

                doTerminate(null);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                // Failure is ignored when mLooper is null, just as success is.
                if (mLooper == null) {
                    return;
                }

                doTerminate(invocation.getFailure());
            }
        };

        // No listener is called in either outcome; termination is the only signal.
        mControlPoint.execute(action);
    }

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
