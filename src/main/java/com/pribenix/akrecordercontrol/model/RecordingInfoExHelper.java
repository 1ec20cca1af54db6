/*
 * Applies RecordingControl LastChange events to a small holder for the bookmark count, held in the
 * inherited mData.
 */
package com.pribenix.akrecordercontrol.model;

import com.pribenix.upnp.service.recordingcontrol.lastchange.RecordingControlLastChange;
import com.pribenix.upnp.utils.LogHelper;

import java.util.Locale;

public class RecordingInfoExHelper extends LastChangeHelper<RecordingInfoExHelper.RecordingInfoEx, RecordingControlLastChange>
{
    private final String TAG = LogHelper.makeLogTag(RecordingInfoExHelper.class);

    /**
     * The bookmark count starts at 0 until an event supplies one.
     */
    public static class RecordingInfoEx
    {
    	private int mBookmarkCount = 0;

		public int getBookmarkCount() 
		{
			return mBookmarkCount;
		}

		public void setBookmarkCount(int bookmarkCount) 
		{
			mBookmarkCount = bookmarkCount;
		}
    }

    public RecordingInfoExHelper(Object userData)
    {
        super(userData);
    }

    @Override
	protected RecordingInfoEx createData()
    {
    	return new RecordingInfoEx();
    }

	@Override
	protected boolean updateLastChange(RecordingControlLastChange lastChange)
	{
		// True only when the event carries a bookmark count; a null event or a missing count
		// leaves the stored value alone and gives false.
		boolean ret = false;
		if (lastChange == null)
			return ret;
		
		if (lastChange.getBookmarkCount() != null)
		{
			LogHelper.v(TAG, "RecordingControl Event", String.format(Locale.US, "BookmarkCount is changed(%d)", lastChange.getBookmarkCount().getValue().intValue()));
			mData.setBookmarkCount(lastChange.getBookmarkCount().getValue().intValue());
			if (!ret)
				ret = true;
		}
		
		return ret;
	}
}
