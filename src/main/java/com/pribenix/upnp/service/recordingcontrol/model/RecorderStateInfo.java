/*
 * Holds a recorder's state and error code, which start as INITIALIZED and zero. An instance can be
 * built from explicit values or from the output arguments of a jupnp action. Only the map
 * constructor and setRecorderState guard the state: the map path passes the State string through
 * RecorderState.valueOrStoppedOf, and the setter turns null into STOPPED. The two-argument
 * constructor stores whatever it is given, including null.
 */
package com.pribenix.upnp.service.recordingcontrol.model;

import java.util.Map;

import org.jupnp.model.action.ActionArgumentValue;
import org.jupnp.model.types.UnsignedIntegerFourBytes;

/**
 * 레코더 상태 정보
 * 
 */
public class RecorderStateInfo {
	
	// 레코더 상태
	private RecorderState mRecorderState;
	
	// 레코더 에러 코드
	private UnsignedIntegerFourBytes mRecorderErrorCode;
	
	
	public RecorderStateInfo() {
		mRecorderState = RecorderState.INITIALIZED;
		mRecorderErrorCode = new UnsignedIntegerFourBytes(0);
	}
	
	public RecorderStateInfo(RecorderState recorderStatus, UnsignedIntegerFourBytes recorderErrorCode) {
		mRecorderState = recorderStatus;
		mRecorderErrorCode = recorderErrorCode;
	}
	
	/**
	 * Reads the State and ErrorCode output arguments by exact name. Both keys must be present,
	 * because a missing key makes get return null before getValue is called.
	 */
	public RecorderStateInfo(Map<String, ActionArgumentValue> outputArgumentInfoMap) {
		this(
			RecorderState.valueOrStoppedOf((String) outputArgumentInfoMap.get("State").getValue()),
			(UnsignedIntegerFourBytes) outputArgumentInfoMap.get("ErrorCode").getValue()
		);
	}
	
	public RecorderState getRecorderState() {
		return mRecorderState;
	}
	
	public UnsignedIntegerFourBytes getRecorderErrorCode() {
		return mRecorderErrorCode;
	}
	
	public void setRecorderState(RecorderState recorderStatus) {
		if (recorderStatus == null)
			mRecorderState = RecorderState.STOPPED;
		else
			mRecorderState = recorderStatus;
	}
	
	public void setRecorderErrorCode(int recorderErrorCode) {
		mRecorderErrorCode = new UnsignedIntegerFourBytes(recorderErrorCode);
	}
}
