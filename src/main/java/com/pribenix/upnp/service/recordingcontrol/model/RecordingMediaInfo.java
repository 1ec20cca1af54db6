/*
 * Holds the current recording's file name and track number. It starts as an empty name and track
 * zero, and can be filled from explicit values or from an action's CurrentFileName and
 * CurrentTrack output arguments.
 */
package com.pribenix.upnp.service.recordingcontrol.model;

import java.util.Map;

import org.jupnp.model.action.ActionArgumentValue;
import org.jupnp.model.types.UnsignedIntegerFourBytes;

/**
 * 녹음 미디어 정보
 * 
 */
public class RecordingMediaInfo {

	// 현재 파일명
	private String mCurrentFileName;
	
	// 현재 파일 번호
	private UnsignedIntegerFourBytes mCurrentTrack;
	
	
	public RecordingMediaInfo() {
		mCurrentFileName = "";
		mCurrentTrack = new UnsignedIntegerFourBytes(0);
	}

	public RecordingMediaInfo(String currentFileName, UnsignedIntegerFourBytes currentTrack) {
		mCurrentFileName = currentFileName;
		mCurrentTrack = currentTrack;
	}
	
	/**
	 * Both keys must exist in the map. A null CurrentFileName value is stored as null, because
	 * only the setter turns null into an empty string.
	 */
	public RecordingMediaInfo(Map<String, ActionArgumentValue> outputArgumentInfoMap) {
		this(
			(String) outputArgumentInfoMap.get("CurrentFileName").getValue(),
			(UnsignedIntegerFourBytes) outputArgumentInfoMap.get("CurrentTrack").getValue()
		);
	}
	
	public String getCurrentFileName() {
		return mCurrentFileName;
	}
	
	public UnsignedIntegerFourBytes getCurrentTrack() {
		return mCurrentTrack;
	}
	
	/**
	 * Turns a null name into an empty string, the same value the default constructor uses.
	 */
	public void setCurrentFileName(String currentFileName) {
		if (currentFileName == null)
			mCurrentFileName = "";
		else
			mCurrentFileName = currentFileName;
	}
	
	public void setCurrentTrack(int currentTrack) {
		mCurrentTrack = new UnsignedIntegerFourBytes(currentTrack);
	}
}
