/*
 * Sends an integer AES3 format value to the target device's RecorderManagement service using the
 * SetAES3Format callback. No data comes back, so the command takes a plain ActionCommandListener
 * and signals only completion. Success terminates with null, and failure terminates with the
 * invocation's failure.
 */
package com.pribenix.upnp.control.action.recordermanagement;

import android.content.Context;

import com.pribenix.upnp.control.action.AbstractActionCommand;
import com.pribenix.upnp.control.action.ActionCommandListener;
import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.service.recordermanagement.callback.SetAES3Format;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;

public class SetAES3FormatActionCommand extends AbstractActionCommand<ActionCommandListener> {

    /**
     * Stored at construction and sent unchanged; no range check happens here.
     */
    private final int mAES3Format;

    public SetAES3FormatActionCommand(Context context, ControlPoint controlPoint, UpnpDevice targetDevice, int aes3Format) {
        super(context, controlPoint, targetDevice);
        mAES3Format = aes3Format;
    }

    private final String SERVICE_NAME = "RecorderManagement";
    private final String ACTION_NAME = "SetAES3Format";

    @Override
    protected void startCommand() {

        ActionCallback action = new SetAES3Format(getService(), mAES3Format) {

            @Override
            public void success(ActionInvocation invocation) {
                // With a null mLooper the reply is ignored and the command is not terminated.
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
     * Empty: the command's whole work is the single request sent by startCommand.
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
