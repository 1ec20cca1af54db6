/*
 * Applies RecordingControl LastChange events to a RecordingPeakInfo in the inherited mData,
 * copying live peak levels and decibels for the left and right channels whenever present.
 */
package com.pribenix.akrecordercontrol.model;

import com.pribenix.upnp.service.recordingcontrol.lastchange.RecordingControlLastChange;
import com.pribenix.upnp.service.recordingcontrol.model.RecordingPeakInfo;
import com.pribenix.upnp.utils.LogHelper;

import java.util.Locale;

public class RecordingPeakInfoHelper extends LastChangeHelper<RecordingPeakInfo, RecordingControlLastChange>
{
    private final String TAG = LogHelper.makeLogTag(RecordingPeakInfoHelper.class);
	
    public RecordingPeakInfoHelper(Object userData)
    {
        super(userData);
    }

	@Override
	protected RecordingPeakInfo createData()	
	{
		return new RecordingPeakInfo();
	}
	
	@Override
	protected boolean updateLastChange(RecordingControlLastChange lastChange)
	{
		// True if any of the four fields was copied; a null event gives false, and missing fields
		// keep their last values.
		boolean ret = false;
		if (lastChange == null)
			return ret;
		
		
		if (lastChange.getPeakLevelL() != null)
		{
			// Logged with three decimals for levels and two for decibels; the stored values are
			// not rounded.
			LogHelper.v(TAG, "RecordingControl Event", String.format(Locale.US, "PeakLevelL is changed(%.3f)", lastChange.getPeakLevelL()));
			mData.setPeakLevelL(lastChange.getPeakLevelL());
			if (!ret)
				ret = true;
		}
		
		if (lastChange.getPeakLevelR() != null)
		{
			LogHelper.v(TAG, "RecordingControl Event", String.format(Locale.US, "PeakLevelR is changed(%.3f)", lastChange.getPeakLevelR()));
			mData.setPeakLevelR(lastChange.getPeakLevelR());
			if (!ret)
				ret = true;
		}
		
		if (lastChange.getPeakDecibelL() != null)
		{
			LogHelper.v(TAG, "RecordingControl Event", String.format(Locale.US, "PeakDecibelL is changed(%.2f)", lastChange.getPeakDecibelL()));
			mData.setPeakDecibelL(lastChange.getPeakDecibelL());
			if (!ret)
				ret = true;
		}
		
		if (lastChange.getPeakDecibelR() != null)
		{
			LogHelper.v(TAG, "RecordingControl Event", String.format(Locale.US, "PeakDecibelR is changed(%.2f)", lastChange.getPeakDecibelR()));
			mData.setPeakDecibelR(lastChange.getPeakDecibelR());
			if (!ret)
				ret = true;
		}

		return ret;
	}
}
