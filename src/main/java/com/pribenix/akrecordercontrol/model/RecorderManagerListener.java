/*
 * Callbacks for changes in the selected recorders, current tab and current recorders; recorder
 * arrays are null when empty.
 */
package com.pribenix.akrecordercontrol.model;

public interface RecorderManagerListener
{
	public void onChangeSelectedRecorders(Recorder[] recorders);
	public void onChangeTabIndex(int prevTabIndex, Recorder prevRecorder, int currentTabIndex, Recorder currentRecorder);
	public void onChangeCurrentRecorders(Recorder[] recorders);
}
