/*
 * Triggers the RecordingControl service's Record action on the target device and ends the command
 * when the reply comes. startCommand attaches a Record callback to the service from getService()
 * and passes it to the control point. The success handler calls doTerminate with null, and the
 * failure handler forwards the invocation's failure, so the base class receives the outcome only
 * through that argument.
 */
package com.pribenix.upnp.control.action.recordingcontrol;

import android.content.Context;

import com.pribenix.upnp.control.action.AbstractActionCommand;
import com.pribenix.upnp.control.action.ActionCommandListener;
import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.service.recordingcontrol.callback.Record;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;

public class RecordActionCommand extends AbstractActionCommand<ActionCommandListener> {

    /**
     * Exposed through getServiceName, so the base class addresses the RecordingControl service for
     * this command.
     */
    private final String SERVICE_NAME = "RecordingControl";
    private final String ACTION_NAME = "Record";

    public RecordActionCommand(Context context, ControlPoint controlPoint, UpnpDevice targetDevice) {
        super(context, controlPoint, targetDevice);
    }

    @Override
    protected String getServiceName() {
        return this.SERVICE_NAME;
    }

    @Override
    protected String getActionName() {
        return this.ACTION_NAME;
    }

    @Override
    protected void startCommand() {
        // The anonymous subclass adds completion handling only; the Record callback supplies the
        // action request.
        ActionCallback action = new Record(getService()) {

            @Override
            public void success(ActionInvocation invocation) {
                // Termination happens only when mLooper is non-null, in both the success and
                // failure paths.
                if (mLooper != null) {
                    doTerminate(null);
                }
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                if (mLooper != null) {
                    doTerminate(invocation.getFailure());
                }
            }

        };

        // jUPnP runs this asynchronously, so the command's end comes later from one of the
        // callbacks.
        mControlPoint.execute(action);
    }

    /**
     * Record is a single request with no later stage, so this stays empty.
     */
    @Override
    protected void continueCommand() {
    }

}
