/*
 * Applies recorder-management change events to a StorageInfo held by the LastChangeHelper base
 * class. createData supplies an empty StorageInfo, and updateLastChange copies the SD-card-mounted
 * flag into the inherited mData when the event carries it.
 */
package com.pribenix.akrecordercontrol.model;

import com.pribenix.upnp.service.recordermanagement.lastchange.RecorderManagementLastChange;
import com.pribenix.upnp.service.recordermanagement.model.StorageInfo;
import com.pribenix.upnp.utils.LogHelper;

import java.util.Locale;

public class StorageInfoHelper extends LastChangeHelper<StorageInfo, RecorderManagementLastChange> {
    private final String TAG = LogHelper.makeLogTag(StorageInfoHelper.class);

    public StorageInfoHelper(Object userData) {
        super(userData);
    }

    @Override
    protected StorageInfo createData() {
        return new StorageInfo();
    }

    /**
     * Returns true only when the event is non-null and its SD-card flag is non-null; a null flag
     * leaves mData unchanged.
     */
    @Override
    protected boolean updateLastChange(RecorderManagementLastChange lastChange) {
        if(lastChange == null)
            return false;

        boolean returnValue = false;

        if(lastChange.getSDCardMounted() != null){
            LogHelper.v(TAG, "RecorderManagement Event", String.format(Locale.US, "SDCardMounted is changed(%s)", lastChange.getSDCardMounted() ? "true" : "false"));
            mData.setSDCardMounted(lastChange.getSDCardMounted());
            if(returnValue == false)
                returnValue = true;
        }

        return returnValue;
    }
}
