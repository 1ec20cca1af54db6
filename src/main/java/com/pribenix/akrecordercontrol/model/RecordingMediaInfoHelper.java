/*
 * Applies RecordingControl LastChange events to a RecordingMediaInfo in the inherited mData,
 * updating the current file name and track number when present.
 */
package com.pribenix.akrecordercontrol.model;

import com.pribenix.upnp.service.recordingcontrol.lastchange.RecordingControlLastChange;
import com.pribenix.upnp.service.recordingcontrol.model.RecordingMediaInfo;
import com.pribenix.upnp.utils.LogHelper;

import java.util.Locale;

public class RecordingMediaInfoHelper extends LastChangeHelper<RecordingMediaInfo, RecordingControlLastChange>
{
    private final String TAG = LogHelper.makeLogTag(RecordingMediaInfoHelper.class);
	
    public RecordingMediaInfoHelper(Object userData)
    {
        super(userData);
    }

    @Override
    protected RecordingMediaInfo createData()
    {
    	return new RecordingMediaInfo();
    }
    
	@Override
	protected boolean updateLastChange(RecordingControlLastChange lastChange)
	{
		// True if either field was present; a null event returns false at once, and absent fields
		// keep their previous values.
		boolean ret = false;
		if (lastChange == null)
			return ret;
		
		if (lastChange.getCurrentFileName() != null)
		{
			LogHelper.v(TAG, "RecordingControl Event", String.format(Locale.US, "CurrentFileName is changed(%s)", lastChange.getCurrentFileName()));
			mData.setCurrentFileName(lastChange.getCurrentFileName());
			if (!ret)
				ret = true;
		}

		if (lastChange.getCurrentTrack() != null)
		{
			// The track number is unwrapped to a plain int before being logged and stored.
			LogHelper.v(TAG, "RecordingControl Event", String.format(Locale.US, "CurrentTrackNumber is changed(%d)", lastChange.getCurrentTrack().getValue().intValue()));
			mData.setCurrentTrack(lastChange.getCurrentTrack().getValue().intValue());
			if (!ret)
				ret = true;
		}

		return ret;
	}
}
