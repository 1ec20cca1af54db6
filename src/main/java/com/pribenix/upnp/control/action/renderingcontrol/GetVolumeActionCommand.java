/*
 * Reads a renderer's current volume through the RenderingControl GetVolume action. Separately, it
 * derives the allowed volume range from the description of the service's Volume state variable.
 * startCommand validates its collaborators, resolves the service and action, then executes a jupnp
 * GetVolume callback. On success the listener gets the integer volume and the command ends with no
 * error; on failure it ends with the invocation's failure. getVolumeRange makes no network call
 * and only reads the device's service metadata.
 */
package com.pribenix.upnp.control.action.renderingcontrol;

import android.content.Context;

import com.pribenix.upnp.control.action.AbstractActionCommand;
import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.model.types.VolumeRange;

import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Action;
import org.jupnp.model.meta.Service;
import org.jupnp.model.meta.StateVariable;
import org.jupnp.model.meta.StateVariableAllowedValueRange;
import org.jupnp.model.meta.StateVariableTypeDetails;
import org.jupnp.support.renderingcontrol.callback.GetVolume;

/**
 * GetVolume 액션커맨드
 */
public class GetVolumeActionCommand extends AbstractActionCommand<GetVolumeActionCommandListener>
{
    private final String SERVICE_NAME = "RenderingControl";

    private final String ACTION_NAME = "GetVolume";

    /**
     * Name of the state variable whose allowed value range describes the device's volume limits.
     */
    private final String STATE_VARIABLE_NAME = "Volume";



    public GetVolumeActionCommand(Context context, ControlPoint controlPoint, UpnpDevice targetDevice)
    {
        super(context, controlPoint, targetDevice);
    }



    /**
     * Returns null when the service, the Volume variable or its allowed value range is missing.
     * Otherwise it copies the minimum, maximum and step into a VolumeRange.
     */
    public VolumeRange getVolumeRange()
    {
        VolumeRange result = null;

        // The do/while(false) block lets each failed lookup break straight to the single return,
        // leaving result null.
        do
        {
            Service targetService = getService();
            if (targetService == null)
                break;

            StateVariable volumeStateVariable = targetService.getStateVariable(STATE_VARIABLE_NAME);
            if (volumeStateVariable == null)
                break;

            StateVariableTypeDetails typeDetails = volumeStateVariable.getTypeDetails();
            StateVariableAllowedValueRange allowedValueRange = typeDetails.getAllowedValueRange();
            if (allowedValueRange == null)
                break;

            // The bounds are narrowed to int by cast, so a range of 0 to 100 with step 1 yields
            // VolumeRange(0, 100, 1).
            int minVolume = (int) allowedValueRange.getMinimum();
            int maxVolume = (int) allowedValueRange.getMaximum();
            int step = (int) allowedValueRange.getStep();

            result = new VolumeRange(minVolume, maxVolume, step);

        } while (false);

        return result;
    }



    @Override
    protected void startCommand()
    {
        // A missing context, control point or device ends the command without sending anything.
        if(mContext == null || mControlPoint == null || mTargetDevice == null)
        {
            doTerminate(null);
            return;
        }

        final Service targetService = getService();
        Action targetAction = getAction();
        // A device lacking the service or the GetVolume action ends the command without a listener
        // call.
        if(targetService == null || targetAction == null)
        {
            doTerminate(null);
            return;
        }

        GetVolume getVolumeActionCallback = new GetVolume(targetService)
        {
            @Override
            public void received(ActionInvocation actionInvocation, int currentVolume)
            {
                // A null mLooper drops the response without notifying the listener or ending the
                // command.
                if(mLooper == null)
                    return;

                if(mListener != null)
                    mListener.received(mTargetDevice, currentVolume, mUserData);

                doTerminate(null);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg)
            {
                if(mLooper == null)
                    return;

                // On failure the listener is skipped and the invocation's failure is passed to
                // doTerminate.
                doTerminate(invocation.getFailure());
            }
        };

        mControlPoint.execute(getVolumeActionCallback);
    }

    /**
     * Nothing to continue, because the command finishes inside the callbacks of its single execute
     * call.
     */
    @Override
    protected void continueCommand()
    {

    }

    @Override
    protected String getServiceName()
    {
        return SERVICE_NAME;
    }

    @Override
    protected String getActionName()
    {
        return ACTION_NAME;
    }
}
