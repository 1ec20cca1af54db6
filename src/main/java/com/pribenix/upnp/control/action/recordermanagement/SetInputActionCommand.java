/*
 * Switches the recording input of the target device's RecorderManagement service using a SetInput
 * action. A null or RecordInput.UNKNOWN input short-circuits startCommand with doTerminate(null),
 * so no request is sent. Any other input is submitted to the jUPnP control point, and the callback
 * ends the command with null on success or the invocation's failure.
 */
package com.pribenix.upnp.control.action.recordermanagement;

import android.content.Context;

import com.pribenix.upnp.control.action.AbstractActionCommand;
import com.pribenix.upnp.control.action.ActionCommandListener;
import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.service.recordermanagement.callback.SetInput;
import com.pribenix.upnp.service.recordermanagement.model.RecordInput;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;

public class SetInputActionCommand extends AbstractActionCommand<ActionCommandListener> {

    private final RecordInput mInput;

    public SetInputActionCommand(Context context, ControlPoint controlPoint, UpnpDevice targetDevice, RecordInput input) {
        super(context, controlPoint, targetDevice);
        mInput = input;
    }

    private final String SERVICE_NAME = "RecorderManagement";
    private final String ACTION_NAME = "SetInput";

    @Override
    protected void startCommand() {
        // This early exit passes the same null to doTerminate as a successful SetInput. Code that
        // watches termination alone therefore cannot tell that the request was skipped.
        if (mInput == null || mInput == RecordInput.UNKNOWN) {
            doTerminate(null);
            return;
        }

        ActionCallback action = new SetInput(getService(), mInput) {

            @Override
            public void success(ActionInvocation invocation) {
                // The reply is dropped when mLooper is null.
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

                doTerminate(invocation.getFailure());
            }
        };

        mControlPoint.execute(action);
    }

    /**
     * Empty, as in the other recorder management commands.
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
