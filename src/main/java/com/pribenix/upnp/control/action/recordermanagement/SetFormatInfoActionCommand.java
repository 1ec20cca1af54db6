/*
 * Sets the record format, bit depth and sample rate on the target device's RecorderManagement
 * service with a SetFormatInfo action. startCommand first screens the format: a null or UNKNOWN
 * format ends the command at once without contacting the device. Otherwise the callback is
 * submitted to the jUPnP control point. It terminates the command with null on success or with the
 * invocation's failure on error.
 */
package com.pribenix.upnp.control.action.recordermanagement;

import android.content.Context;

import com.pribenix.upnp.control.action.AbstractActionCommand;
import com.pribenix.upnp.control.action.ActionCommandListener;
import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.service.recordermanagement.callback.SetFormatInfo;
import com.pribenix.upnp.service.recordermanagement.model.RecordFormat;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;

public class SetFormatInfoActionCommand extends AbstractActionCommand<ActionCommandListener> {

    private final RecordFormat mFormat;
    /**
     * Bit depth and sample rate are sent unchecked; only the format is screened.
     */
    private final int mBitdepth;
    private final int mSamplerate;

    public SetFormatInfoActionCommand(Context context, ControlPoint controlPoint, UpnpDevice targetDevice, RecordFormat format, int bitdepth, int samplerate) {
        super(context, controlPoint, targetDevice);

        mFormat = format;
        mBitdepth = bitdepth;
        mSamplerate = samplerate;
    }

    private final String SERVICE_NAME = "RecorderManagement";
    private final String ACTION_NAME = "SetFormatInfo";

    @Override
    protected void startCommand() {
        // Example: format UNKNOWN with bit depth 24 and sample rate 48000 ends here with
        // doTerminate(null). That is the same null a successful reply would pass.
        if (mFormat == null || mFormat == RecordFormat.UNKNOWN) {
            doTerminate(null);
            return;
        }

        ActionCallback action = new SetFormatInfo(getService(), mFormat, mBitdepth, mSamplerate) {

            @Override
            public void success(ActionInvocation invocation) {
                // Null mLooper: ignore the reply.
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
