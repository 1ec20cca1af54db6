/*
 * Applies RecordingControl LastChange events to a RecorderStateInfo held in the inherited mData,
 * copying the recorder state and error code whenever the event carries them. createData returns a
 * new empty RecorderStateInfo.
 */
package com.pribenix.akrecordercontrol.model;

import com.pribenix.upnp.service.recordingcontrol.lastchange.RecordingControlLastChange;
import com.pribenix.upnp.service.recordingcontrol.model.RecorderStateInfo;
import com.pribenix.upnp.utils.LogHelper;

import java.util.Locale;

public class RecorderStateInfoHelper extends LastChangeHelper<RecorderStateInfo, RecordingControlLastChange>
{
    private final String TAG = LogHelper.makeLogTag(RecorderStateInfoHelper.class);
	
    public RecorderStateInfoHelper(Object userData)
    {
        super(userData);
    }

    @Override
    protected RecorderStateInfo createData()
    {
    	return new RecorderStateInfo();
    }
    
	@Override
	protected boolean updateLastChange(RecordingControlLastChange lastChange)
	{
		// Returns true if at least one field was present. A null event gives false, and absent
		// fields keep their earlier values.
		boolean ret = false;
		if (lastChange == null)
			return ret;
		
		if (lastChange.getRecorderState() != null)
		{
			LogHelper.v(TAG, "RecordingControl Event", String.format(Locale.US, "RecorderState is changed(%s)", lastChange.getRecorderState().name()));
			mData.setRecorderState(lastChange.getRecorderState());
			if (!ret)
				ret = true;
		}
		
		if (lastChange.getRecorderErrorCode() != null)
		{
			// The error code arrives as a wrapped number and is stored as a plain int.
			LogHelper.v(TAG, "RecordingControl Event", String.format(Locale.US, "RecorderErrorCode is changed(%d)", lastChange.getRecorderErrorCode().getValue().intValue()));
			mData.setRecorderErrorCode(lastChange.getRecorderErrorCode().getValue().intValue());
			if (!ret)
				ret = true;
		}

		return ret;
	}
}
