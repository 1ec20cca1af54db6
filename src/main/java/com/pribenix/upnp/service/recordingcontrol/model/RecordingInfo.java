/*
 * Gathers a recorder's whole status into one mutable object: state, media, time, peak and
 * peak-hold readings, plus a bookmark count. It can be filled in one step from a jupnp action's
 * output arguments, field by field through setters, or in groups by the set...Info methods. Those
 * methods copy from RecorderStateInfo, RecordingMediaInfo, RecordingTimeInfo, RecordingPeakInfo
 * and RecordingPeakHoldInfo, and do nothing when given null. The defaults equal those of the
 * default constructors of these smaller classes, so merging default parts sets the same values a
 * fresh instance has.
 */
package com.pribenix.upnp.service.recordingcontrol.model;

import java.util.Map;

import org.jupnp.model.action.ActionArgumentValue;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;

/**
 * 녹음 정보
 * 
 */
public class RecordingInfo {
	
	// 기본 peak 값
	public static final double DEFAULT_PEAK_LEVEL = 0.0;
	
	// 기본 peak 값 (데시벨)
	public static final double DEFAULT_PEAK_DECIBEL = -96.0;
	
	// 기본 녹음 시간 - 00:00:00
	public static final String DEFAULT_REC_TIME = "00:00:00";
	
	// 레코더 상태
	private RecorderState mRecorderState;
	
	// 레코더 에러 코드
	private UnsignedIntegerFourBytes mRecorderErrorCode;
	
	// 현재 파일명
	private String mCurrentFileName;
	
	// 현재 파일 번호
	private UnsignedIntegerFourBytes mCurrentTrack;
	
	// 현재 녹음 시간
	private String mCurrentRecTime;
	
	// 총 녹음 시간
	private String mTotalRecTime;
	
	// 가용 녹음 시간
	private String mAvailableRecTime;
	
	// 현재 자동 녹음(Prerecord) 시간
	private UnsignedIntegerTwoBytes mCurrentPreRecTime;
	
	// Peak 레벨
	private Double mPeakLevelL;
	/**
	 * The boxed Double fields can hold null only when it is passed to the all-argument constructor
	 * or comes from the map constructor; the setters take primitives and so never store null.
	 */
	private Double mPeakLevelR;
	
	// PEak 레벨 (데시벨)
	private Double mPeakDecibelL;
	private Double mPeakDecibelR;
	
	// Peak Hold 레벨
	private Double mPeakHoldLevelL;
	private Double mPeakHoldLevelR;
	
	// Peak Hold 레벨 (데시벨)
	private Double mPeakHoldDecibelL;
	private Double mPeakHoldDecibelR;
	
	// Peak 오버 여부
	private Boolean mOverPeakL;
	/**
	 * Like the peak fields, these Boolean flags are null only when null is passed in through a
	 * constructor or a group merge.
	 */
	private Boolean mOverPeakR;
	
	// 북마크 개수
	private UnsignedIntegerFourBytes mBookmarkCount;
	
	
	/**
	 * Gives every field a non-null starting value: INITIALIZED, zero counters, an empty file name,
	 * 00:00:00 for all three times, 0.0 for levels, -96.0 for decibel values and no overload.
	 */
	public RecordingInfo() {
		mRecorderState = RecorderState.INITIALIZED;
		mRecorderErrorCode = new UnsignedIntegerFourBytes(0);
		mCurrentFileName = "";
		mCurrentTrack = new UnsignedIntegerFourBytes(0);
		mCurrentRecTime = DEFAULT_REC_TIME;
		mTotalRecTime = DEFAULT_REC_TIME;
		mAvailableRecTime = DEFAULT_REC_TIME;
		mCurrentPreRecTime = new UnsignedIntegerTwoBytes(0);
		mPeakLevelL = DEFAULT_PEAK_LEVEL;
		mPeakLevelR = DEFAULT_PEAK_LEVEL;
		mPeakDecibelL = DEFAULT_PEAK_DECIBEL;
		mPeakDecibelR = DEFAULT_PEAK_DECIBEL;
		mPeakHoldLevelL = DEFAULT_PEAK_LEVEL;
		mPeakHoldLevelR = DEFAULT_PEAK_LEVEL;
		mPeakHoldDecibelL = DEFAULT_PEAK_DECIBEL;
		mPeakHoldDecibelR = DEFAULT_PEAK_DECIBEL;
		mOverPeakL = false;
		mOverPeakR = false;
		mBookmarkCount = new UnsignedIntegerFourBytes(0);
	}

	/**
	 * Stores each argument exactly as given, without the substitutions the setters make, so a null
	 * state stays null here rather than becoming STOPPED.
	 */
	public RecordingInfo(RecorderState recorderStatus, UnsignedIntegerFourBytes recorderErrorCode,
			String currentFileName, UnsignedIntegerFourBytes currentTrack, String currentRecTime,
			String totalRecTime, String availableRecTime, UnsignedIntegerTwoBytes currentPreRecTime,
			Double peakLevelL, Double peakLevelR, Double peakDecibelL, Double peakDecibelR,
			Double peakHoldLevelL, Double peakHoldLevelR, Double peakHoldDecibelL, Double peakHoldDecibelR,
			Boolean overPeakL, Boolean overPeakR, UnsignedIntegerFourBytes bookmarkCount) {
		mRecorderState = recorderStatus;
		mRecorderErrorCode = recorderErrorCode;
		mCurrentFileName = currentFileName;
		mCurrentTrack = currentTrack;
		mCurrentRecTime = currentRecTime;
		mTotalRecTime = totalRecTime;
		mAvailableRecTime = availableRecTime;
		mCurrentPreRecTime = currentPreRecTime;
		mPeakLevelL = peakLevelL;
		mPeakLevelR = peakLevelR;
		mPeakDecibelL = peakDecibelL;
		mPeakDecibelR = peakDecibelR;
		mPeakHoldLevelL = peakHoldLevelL;
		mPeakHoldLevelR = peakHoldLevelR;
		mPeakHoldDecibelL = peakHoldDecibelL;
		mPeakHoldDecibelR = peakHoldDecibelR;
		mOverPeakL = overPeakL;
		mOverPeakR = overPeakR;
		mBookmarkCount = bookmarkCount;
	}
	
	/**
	 * Reads nineteen output arguments by exact name. Every key must be present and each non-null
	 * value must be of the cast type, or construction fails with a NullPointerException or
	 * ClassCastException. Only State is converted, through valueOrStoppedOf, so an unknown name
	 * such as "BUSY" becomes STOPPED.
	 */
	public RecordingInfo(Map<String, ActionArgumentValue> outputArgumentInfoMap) {
		this(
			RecorderState.valueOrStoppedOf((String) outputArgumentInfoMap.get("State").getValue()),
			(UnsignedIntegerFourBytes) outputArgumentInfoMap.get("ErrorCode").getValue(),
			(String) outputArgumentInfoMap.get("CurrentFileName").getValue(),
			(UnsignedIntegerFourBytes) outputArgumentInfoMap.get("CurrentTrack").getValue(),
			(String) outputArgumentInfoMap.get("CurrentRecTime").getValue(),
			(String) outputArgumentInfoMap.get("TotalRecTime").getValue(),
			(String) outputArgumentInfoMap.get("AvailableRecTime").getValue(),
			(UnsignedIntegerTwoBytes) outputArgumentInfoMap.get("CurrentPreRecTime").getValue(),
			(Double) outputArgumentInfoMap.get("PeakLevelL").getValue(),
			(Double) outputArgumentInfoMap.get("PeakLevelR").getValue(),
			(Double) outputArgumentInfoMap.get("PeakDecibelL").getValue(),
			(Double) outputArgumentInfoMap.get("PeakDecibelR").getValue(),
			(Double) outputArgumentInfoMap.get("PeakHoldLevelL").getValue(),
			(Double) outputArgumentInfoMap.get("PeakHoldLevelR").getValue(),
			(Double) outputArgumentInfoMap.get("PeakHoldDecibelL").getValue(),
			(Double) outputArgumentInfoMap.get("PeakHoldDecibelR").getValue(),
			(Boolean) outputArgumentInfoMap.get("OverPeakL").getValue(),
			(Boolean) outputArgumentInfoMap.get("OverPeakR").getValue(),
			(UnsignedIntegerFourBytes) outputArgumentInfoMap.get("BookmarkCount").getValue()
		);
	}
	
	public RecorderState getRecorderState() {
		return mRecorderState;
	}
	
	public UnsignedIntegerFourBytes getRecorderErrorCode() {
		return mRecorderErrorCode;
	}
	
	public String getCurrentFileName() {
		return mCurrentFileName;
	}
	
	public UnsignedIntegerFourBytes getCurrentTrack() {
		return mCurrentTrack;
	}
	
	public String getCurrentRecTime() {
		return mCurrentRecTime;
	}
	
	public String getTotalRecTime() {
		return mTotalRecTime;
	}

	public String getAvailableRecTime() {
		return mAvailableRecTime;
	}
	
	public UnsignedIntegerTwoBytes getCurrentPreRecTime() {
		return mCurrentPreRecTime;
	}
	
	public Double getPeakLevelL() {
		return mPeakLevelL;
	}
	
	public Double getPeakLevelR() {
		return mPeakLevelR;
	}
	
	public Double getPeakDecibelL() {
		return mPeakDecibelL;
	}
	
	public Double getPeakDecibelR() {
		return mPeakDecibelR;
	}
	
	public Double getPeakHoldLevelL() {
		return mPeakHoldLevelL;
	}
	
	public Double getPeakHoldLevelR() {
		return mPeakHoldLevelR;
	}
	
	public Double getPeakHoldDecibelL() {
		return mPeakHoldDecibelL;
	}
	
	public Double getPeakHoldDecibelR() {
		return mPeakHoldDecibelR;
	}
	
	public Boolean getOverPeakL() {
		return mOverPeakL;
	}
	
	public Boolean getOverPeakR() {
		return mOverPeakR;
	}
	
	public UnsignedIntegerFourBytes getBookmarkCount() {
		return mBookmarkCount;
	}
	
	/**
	 * A null state becomes STOPPED, the same fallback that valueOrStoppedOf uses for an unknown
	 * name.
	 */
	public void setRecorderState(RecorderState recorderStatus) {
		if (recorderStatus == null)
			mRecorderState = RecorderState.STOPPED;
		else
			mRecorderState = recorderStatus;
    }
	
	/**
	 * Wraps the int in a new unsigned four-byte value. The track and bookmark-count setters use
	 * the same pattern, and the prerecord-time setter does it with two bytes.
	 */
	public void setRecorderErrorCode(int recorderErrorCode) {
		mRecorderErrorCode = new UnsignedIntegerFourBytes(recorderErrorCode);
    }
	
	/**
	 * A null name is stored as an empty string, so after this call getCurrentFileName does not
	 * return null.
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
	
	/**
	 * Null or empty input falls back to DEFAULT_REC_TIME. Any other text, for example "1:5", is
	 * stored without checking its format; the total and available time setters below behave the
	 * same way.
	 */
	public void setCurrentRecTime(String currentRecTime) {
		if (currentRecTime == null || currentRecTime.isEmpty())
			mCurrentRecTime = DEFAULT_REC_TIME;
		else
			mCurrentRecTime = currentRecTime;
    }
	
	public void setTotalRecTime(String totalRecTime) {
		if (totalRecTime == null || totalRecTime.isEmpty())
			mTotalRecTime = DEFAULT_REC_TIME;
		else
			mTotalRecTime = totalRecTime;
    }
	
	public void setAvailableRecTime(String availableRecTime) {
		if (availableRecTime == null || availableRecTime.isEmpty())
			mAvailableRecTime = DEFAULT_REC_TIME;
		else
			mAvailableRecTime = availableRecTime;
    }
	
	public void setCurrentPreRecTime(int currentPreRecTime) {
		mCurrentPreRecTime = new UnsignedIntegerTwoBytes(currentPreRecTime);
    }
	
	/**
	 * The peak setters take a primitive double and store it as given, NaN included, with no range
	 * check.
	 */
	public void setPeakLevelL(double peakLevelL) {
		mPeakLevelL = peakLevelL;
    }
	
	public void setPeakLevelR(double peakLevelR) {
		mPeakLevelR = peakLevelR;
    }
	
	public void setPeakDecibelL(double peakDecibelL) {
		mPeakDecibelL = peakDecibelL;
    }
	
	public void setPeakDecibelR(double peakDecibelR) {
		mPeakDecibelR = peakDecibelR;
    }
	
	public void setPeakHoldLevelL(double peakHoldLevelL) {
		mPeakHoldLevelL = peakHoldLevelL;
    }
	
	public void setPeakHoldLevelR(double peakHoldLevelR) {
		mPeakHoldLevelR = peakHoldLevelR;
    }
	
	public void setPeakHoldDecibelL(double peakHoldDecibelL) {
		mPeakHoldDecibelL = peakHoldDecibelL;
    }
	
	public void setPeakHoldDecibelR(double peakHoldDecibelR) {
		mPeakHoldDecibelR = peakHoldDecibelR;
    }
	
	/**
	 * The flag setters take a primitive boolean, so an overload flag set through them is never
	 * null.
	 */
	public void setOverPeakL(boolean overPeakL) {
		mOverPeakL = overPeakL;
    }
	
	public void setOverPeakR(boolean overPeakR) {
		mOverPeakR = overPeakR;
    }
	
	public void setBookmarkCount(int bookmarkCount) {
		mBookmarkCount = new UnsignedIntegerFourBytes(bookmarkCount);
    }
	
	/**
	 * Copies the state and the error code; a null argument leaves both fields untouched. A null
	 * state inside recorderStateInfo is copied as null, not replaced by STOPPED, and the error
	 * code object is shared by reference with the source.
	 */
	public void setStateInfo(RecorderStateInfo recorderStateInfo) {
		if (recorderStateInfo != null) {
			mRecorderState = recorderStateInfo.getRecorderState();
			mRecorderErrorCode = recorderStateInfo.getRecorderErrorCode();
		}
	}
	
	/**
	 * Copies the file name and track as they are, so a null name from a map-built
	 * RecordingMediaInfo is kept instead of becoming an empty string.
	 */
	public void setMediaInfo(RecordingMediaInfo recordingMediaInfo) {
		if (recordingMediaInfo != null) {
			mCurrentFileName = recordingMediaInfo.getCurrentFileName();
			mCurrentTrack = recordingMediaInfo.getCurrentTrack();
		}
	}
	
	/**
	 * Copies all four time fields directly, without the DEFAULT_REC_TIME fallback of the single
	 * setters, so a null or empty time from the source is kept as it is.
	 */
	public void setTimeInfo(RecordingTimeInfo recordingTimeInfo) {
		if (recordingTimeInfo != null) {
			mCurrentRecTime = recordingTimeInfo.getCurrentRecTime();
			mTotalRecTime = recordingTimeInfo.getTotalRecTime();
			mAvailableRecTime = recordingTimeInfo.getAvailableRecTime();
			mCurrentPreRecTime = recordingTimeInfo.getCurrentPreRecTime();
		}
	}
	
	/**
	 * Copies only the level and decibel peaks. Hold values and overload flags come from
	 * setPeakHoldInfo, so both calls are needed to refresh every meter field.
	 */
	public void setPeakInfo(RecordingPeakInfo recordingPeakInfo) {
		if (recordingPeakInfo != null) {
			mPeakLevelL = recordingPeakInfo.getPeakLevelL();
			mPeakLevelR = recordingPeakInfo.getPeakLevelR();
			mPeakDecibelL = recordingPeakInfo.getPeakDecibelL();
			mPeakDecibelR = recordingPeakInfo.getPeakDecibelR();
		}
	}
	
	/**
	 * Copies the hold levels, hold decibels and both overload flags from the same source in one
	 * step, so the six values always come from a single reading.
	 */
	public void setPeakHoldInfo(RecordingPeakHoldInfo recordingPeakHoldInfo) {
		if (recordingPeakHoldInfo != null) {
			mPeakHoldLevelL = recordingPeakHoldInfo.getPeakHoldLevelL();
			mPeakHoldLevelR = recordingPeakHoldInfo.getPeakHoldLevelR();
			mPeakHoldDecibelL = recordingPeakHoldInfo.getPeakHoldDecibelL();
			mPeakHoldDecibelR = recordingPeakHoldInfo.getPeakHoldDecibelR();
			mOverPeakL = recordingPeakHoldInfo.getOverPeakL();
			mOverPeakR = recordingPeakHoldInfo.getOverPeakR();
		}
	}
}
