/*
 * Applies RecordingControl LastChange events to a RecordingPeakHoldInfo in the inherited mData. It
 * copies whichever of the six held-peak fields the event carries: level, decibel and over-peak
 * flag, each for the left and right channels.
 */
package com.pribenix.akrecordercontrol.model;

import com.pribenix.upnp.service.recordingcontrol.lastchange.RecordingControlLastChange;
import com.pribenix.upnp.service.recordingcontrol.model.RecordingPeakHoldInfo;
import com.pribenix.upnp.utils.LogHelper;

import java.util.Locale;

public class RecordingPeakHoldInfoHelper extends LastChangeHelper<RecordingPeakHoldInfo, RecordingControlLastChange>
{
    private final String TAG = LogHelper.makeLogTag(RecordingPeakHoldInfoHelper.class);
	
    public RecordingPeakHoldInfoHelper(Object userData)
    {
        super(userData);
    }

    @Override
    protected RecordingPeakHoldInfo createData()
    {
    	return new RecordingPeakHoldInfo();
    }

	@Override
	protected boolean updateLastChange(RecordingControlLastChange lastChange)
	{
		// Each field is checked on its own, so an event carrying only some of them updates only
		// those. The method returns true if any field was copied; a null event gives false.
		boolean ret = false;
		if (lastChange == null)
			return ret;
		
		if (lastChange.getPeakHoldLevelL() != null)
		{
			// Rounding to three decimals here, and two for decibels below, applies to the log text
			// only; the stored value keeps full precision.
			LogHelper.v(TAG, "RecordingControl Event", String.format(Locale.US, "PeakHoldLevelL is changed(%.3f)", lastChange.getPeakHoldLevelL()));
			mData.setPeakHoldLevelL(lastChange.getPeakHoldLevelL());
			if (!ret)
				ret = true;
		}
		
		if (lastChange.getPeakHoldLevelR() != null)
		{
			LogHelper.v(TAG, "RecordingControl Event", String.format(Locale.US, "PeakHoldLevelR is changed(%.3f)", lastChange.getPeakHoldLevelR()));
			mData.setPeakHoldLevelR(lastChange.getPeakHoldLevelR());
			if (!ret)
				ret = true;
		}
		
		if (lastChange.getPeakHoldDecibelL() != null)
		{
			LogHelper.v(TAG, "RecordingControl Event", String.format(Locale.US, "PeakHoldDecibelL is changed(%.2f)", lastChange.getPeakHoldDecibelL()));
			mData.setPeakHoldDecibelL(lastChange.getPeakHoldDecibelL());
			if (!ret)
				ret = true;
		}
		
		if (lastChange.getPeakHoldDecibelR() != null)
		{
			LogHelper.v(TAG, "RecordingControl Event", String.format(Locale.US, "PeakHoldDecibelR is changed(%.2f)", lastChange.getPeakHoldDecibelR()));
			mData.setPeakHoldDecibelR(lastChange.getPeakHoldDecibelR());
			if (!ret)
				ret = true;
		}

		// The over-peak flags are nullable, so null means "not in this event" rather than false.
		if (lastChange.getOverPeakL() != null)
		{
			LogHelper.v(TAG, "RecordingControl Event", String.format(Locale.US, "OverPeakL is changed(%s)", lastChange.getOverPeakL() ? "true" : "false"));
			mData.setOverPeakL(lastChange.getOverPeakL());
			if (!ret)
				ret = true;
		}

		if (lastChange.getOverPeakR() != null)
		{
			LogHelper.v(TAG, "RecordingControl Event", String.format(Locale.US, "OverPeakR is changed(%s)", lastChange.getOverPeakR() ? "true" : "false"));
			mData.setOverPeakR(lastChange.getOverPeakR());
			if (!ret)
				ret = true;
		}

		return ret;
	}
}
