/*
 * Applies recording-control change events to a RecordingTimeInfo held by the LastChangeHelper base
 * class. createData supplies an empty RecordingTimeInfo, and updateLastChange copies each of the
 * four time values that an event carries into the inherited mData. It logs every value it copies
 * and returns whether anything was copied.
 */
package com.pribenix.akrecordercontrol.model;

import com.pribenix.upnp.service.recordingcontrol.lastchange.RecordingControlLastChange;
import com.pribenix.upnp.service.recordingcontrol.model.RecordingTimeInfo;
import com.pribenix.upnp.utils.LogHelper;

import java.util.Locale;

public class RecordingTimeInfoHelper extends LastChangeHelper<RecordingTimeInfo, RecordingControlLastChange> {
    private final String TAG = LogHelper.makeLogTag(RecordingTimeInfoHelper.class);

    public RecordingTimeInfoHelper(Object userData) {
        super(userData);
    }

    @Override
    protected RecordingTimeInfo createData() {
        return new RecordingTimeInfo();
    }

    /**
     * A non-null getter on the event is copied to mData, and a null one leaves the stored value as
     * it was. For example, an event with only total and available times set calls two setters and
     * returns true. A null event, or one whose four getters are all null, returns false and
     * touches nothing.
     */
    @Override
    protected boolean updateLastChange(RecordingControlLastChange lastChange){
        if(lastChange == null)
            return false;

        // Starts false and turns true at the first field applied; the repeated equality guards set
        // it true just once, with the same effect as a plain assignment.
        boolean returnValue = false;

        if(lastChange.getCurrentRecTime() != null){
            // Locale.US keeps the formatted log text the same whatever the device locale is.
            LogHelper.v(TAG, "RecordingControl Event", String.format(Locale.US, "CurrentRecordingTime is changed(%s)", lastChange.getCurrentRecTime()));
            mData.setCurrentRecTime(lastChange.getCurrentRecTime());
            if(returnValue == false)
                returnValue = true;
        }
        if(lastChange.getTotalRecTime() != null){
            LogHelper.v(TAG, "RecordingControl Event", String.format(Locale.US, "TotalRecordingTime is changed(%s)", lastChange.getTotalRecTime()));
            mData.setTotalRecTime(lastChange.getTotalRecTime());
            if(returnValue == false)
                returnValue = true;
        }
        if(lastChange.getAvailableRecTime() != null){
            LogHelper.v(TAG, "RecordingControl Event", String.format(Locale.US, "AvailableRecordingTime is changed(%s)", lastChange.getAvailableRecTime()));
            mData.setAvailableRecTime(lastChange.getAvailableRecTime());
            if(returnValue == false)
                returnValue = true;
        }
        if(lastChange.getCurrentPreRecTime() != null) {
            // The pre-recording time arrives wrapped, so it is unwrapped with
            // getValue().intValue() for both the log and the setter, while the other three times
            // go to mData as they are.
            LogHelper.v(TAG, "RecordingControl Event", String.format(Locale.US, "CurrentPreRecordingTime is changed(%d)", lastChange.getCurrentPreRecTime().getValue().intValue()));
            mData.setCurrentPreRecTime(lastChange.getCurrentPreRecTime().getValue().intValue());
            if (returnValue == false)
                returnValue = true;
        }

        // True means at least one field of mData now holds a value from this event.
        return returnValue;
    }
}
