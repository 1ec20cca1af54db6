/*
 * Declares one jupnp evented-value class for each recording-control state variable, 21 in all,
 * plus the ALL set that RecordingControlLastChangeParser hands to jupnp. Each class has a value
 * constructor for building events and a constructor taking an element's attribute entries.
 * LastChangeParser calls the attribute constructor by reflection when it meets an element whose
 * local name equals the class's simple name. A class's name is therefore the XML element it parses
 * and emits, and renaming one changes the wire format. RecordingControlLastChange later reads the
 * parsed values back by class.
 */
package com.pribenix.upnp.service.recordingcontrol.lastchange;

import com.pribenix.upnp.model.types.EventedValueBoolean;
import com.pribenix.upnp.model.types.EventedValueFloat;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;
import org.jupnp.support.lastchange.EventedValue;
import org.jupnp.support.lastchange.EventedValueEnum;
import org.jupnp.support.lastchange.EventedValueString;
import org.jupnp.support.lastchange.EventedValueUnsignedIntegerFourBytes;
import org.jupnp.support.lastchange.EventedValueUnsignedIntegerTwoBytes;

public class RecordingControlVariable {
	/**
	 * It shares its name with the model enum it wraps, so the model type must be written fully
	 * qualified here, or it would resolve to this nested class.
	 */
	public static class RecorderState extends EventedValueEnum<com.pribenix.upnp.service.recordingcontrol.model.RecorderState> {
		public RecorderState(com.pribenix.upnp.service.recordingcontrol.model.RecorderState recorderState) {
			super(recorderState);
		}
		
		/**
		 * The attribute form reads the val attribute and passes its text through enumValueOf.
		 */
		public RecorderState(Map.Entry<String, String>[] attributes) {
			super(attributes);
		}

		/**
		 * Enum.valueOf needs an exact constant name, including case. It throws
		 * IllegalArgumentException for any name the model enum lacks, so an unknown state reported
		 * by a device makes this conversion throw.
		 */
		@Override
		protected com.pribenix.upnp.service.recordingcontrol.model.RecorderState enumValueOf(String name) {
			return com.pribenix.upnp.service.recordingcontrol.model.RecorderState.valueOf(name);
		}
	}
	
	/**
	 * The four-byte unsigned types used here hold 0 to 4294967295.
	 */
	public static class RecorderErrorCode extends EventedValueUnsignedIntegerFourBytes {
		public RecorderErrorCode(UnsignedIntegerFourBytes recorderError) {
			super(recorderError);
		}
		
		public RecorderErrorCode(Map.Entry<String, String>[] attributes) {
			super(attributes);
		}
	}

	/**
	 * String variables keep the attribute text as it is, with no trimming or conversion.
	 */
	public static class CurrentFileName extends EventedValueString {
		public CurrentFileName(String fileName) {
			super(fileName);
		}

		public CurrentFileName(Map.Entry<String, String>[] attributes) {
			super(attributes);
		}
	}
	
	public static class CurrentTrackNumber extends EventedValueUnsignedIntegerFourBytes {
		public CurrentTrackNumber(UnsignedIntegerFourBytes value) {
			super(value);
		}

		public CurrentTrackNumber(Map.Entry<String, String>[] attributes) {
			super(attributes);
		}
	}

	public static class CurrentRecordingTime extends EventedValueString {
		public CurrentRecordingTime(String currentRecordingTime) {
			super(currentRecordingTime);
		}

		public CurrentRecordingTime(Map.Entry<String, String>[] attributes) {
			super(attributes);
		}
	}
	
	public static class TotalRecordingTime extends EventedValueString {
		public TotalRecordingTime(String totalRecordingTime) {
			super(totalRecordingTime);
		}

		public TotalRecordingTime(Map.Entry<String, String>[] attributes) {
			super(attributes);
		}
	}
	
	public static class AvailableRecordingTime extends EventedValueString {
		public AvailableRecordingTime(String availableRecordingTime) {
			super(availableRecordingTime);
		}

		public AvailableRecordingTime(Map.Entry<String, String>[] attributes) {
			super(attributes);
		}
	}
	
	/**
	 * The only two-byte variable, limited to 0 to 65535.
	 */
	public static class CurrentPreRecordingTime extends EventedValueUnsignedIntegerTwoBytes {
		public CurrentPreRecordingTime(UnsignedIntegerTwoBytes currentPreRecordingTime) {
			super(currentPreRecordingTime);
		}

		public CurrentPreRecordingTime(Map.Entry<String, String>[] attributes) {
			super(attributes);
		}
	}
	
	/**
	 * EventedValueFloat comes from this project's own types package and carries a Double rather
	 * than a float.
	 */
	public static class PeakLevelL extends EventedValueFloat {
		public PeakLevelL(Double peakLevelL) {
			super(peakLevelL);
		}

		public PeakLevelL(Map.Entry<String, String>[] attributes) {
			super(attributes);
		}
	}
	
	public static class PeakLevelR extends EventedValueFloat {
		public PeakLevelR(Double peakLevelR) {
			super(peakLevelR);
		}

		public PeakLevelR(Map.Entry<String, String>[] attributes) {
			super(attributes);
		}
	}

	public static class PeakDecibelL extends EventedValueFloat {
		public PeakDecibelL(Double peakDecibelL) {
			super(peakDecibelL);
		}

		public PeakDecibelL(Map.Entry<String, String>[] attributes) {
			super(attributes);
		}
	}
	
	public static class PeakDecibelR extends EventedValueFloat {
		public PeakDecibelR(Double peakDecibelR) {
			super(peakDecibelR);
		}

		public PeakDecibelR(Map.Entry<String, String>[] attributes) {
			super(attributes);
		}
	}

	public static class PeakHoldLevelL extends EventedValueFloat {
		public PeakHoldLevelL(Double peakHoldLevelL) {
			super(peakHoldLevelL);
		}

		public PeakHoldLevelL(Map.Entry<String, String>[] attributes) {
			super(attributes);
		}
	}
	
	public static class PeakHoldLevelR extends EventedValueFloat {
		public PeakHoldLevelR(Double peakHoldLevelR) {
			super(peakHoldLevelR);
		}

		public PeakHoldLevelR(Map.Entry<String, String>[] attributes) {
			super(attributes);
		}
	}

	public static class PeakHoldDecibelL extends EventedValueFloat {
		public PeakHoldDecibelL(Double peakHoldDecibelL) {
			super(peakHoldDecibelL);
		}

		public PeakHoldDecibelL(Map.Entry<String, String>[] attributes) {
			super(attributes);
		}
	}
	
	public static class PeakHoldDecibelR extends EventedValueFloat {
		public PeakHoldDecibelR(Double peakHoldDecibelR) {
			super(peakHoldDecibelR);
		}

		public PeakHoldDecibelR(Map.Entry<String, String>[] attributes) {
			super(attributes);
		}
	}
	
	/**
	 * EventedValueBoolean is also a project type; it carries a Boolean, so the flag can be null as
	 * well as true or false.
	 */
	public static class OverPeakL extends EventedValueBoolean {
		public OverPeakL(Boolean overPeakL) {
			super(overPeakL);
		}

		public OverPeakL(Map.Entry<String, String>[] attributes) {
			super(attributes);
		}
	}
	
	public static class OverPeakR extends EventedValueBoolean {
		public OverPeakR(Boolean overPeakR) {
			super(overPeakR);
		}

		public OverPeakR(Map.Entry<String, String>[] attributes) {
			super(attributes);
		}
	}
	
	public static class BookmarkCount extends EventedValueUnsignedIntegerFourBytes {
		public BookmarkCount(UnsignedIntegerFourBytes bookmarkCount) {
			super(bookmarkCount);
		}
		
		public BookmarkCount(Map.Entry<String, String>[] attributes) {
			super(attributes);
		}
	}
	
	public static class RecorderAlertCode extends EventedValueUnsignedIntegerFourBytes {
		public RecorderAlertCode(UnsignedIntegerFourBytes recorderAlertCode) {
			super(recorderAlertCode);
		}

		public RecorderAlertCode(Map.Entry<String, String>[] attributes) {
			super(attributes);
		}
	}
	
	public static class RecorderAlertMessage extends EventedValueString {
		public RecorderAlertMessage(String recorderAlertMessage) {
			super(recorderAlertMessage);
		}

		public RecorderAlertMessage(Map.Entry<String, String>[] attributes) {
			super(attributes);
		}
	}
	
	/**
	 * Built with an anonymous HashSet subclass initializer. Its iteration order is unspecified,
	 * which does not matter because the parser matches classes by name rather than position. A
	 * nested class left out of this set is never produced by parsing, even though it is declared
	 * above.
	 */
	public static Set<Class<? extends EventedValue<?>>> ALL = new HashSet<Class<? extends EventedValue<?>>>() {{
		add(RecorderState.class);
		add(RecorderErrorCode.class);
		add(CurrentFileName.class);
		add(CurrentTrackNumber.class);
		add(CurrentRecordingTime.class);
		add(TotalRecordingTime.class);
		add(AvailableRecordingTime.class);
		add(CurrentPreRecordingTime.class);
		add(PeakLevelL.class);
		add(PeakLevelR.class);
		add(PeakDecibelL.class);
		add(PeakDecibelR.class);
		add(PeakHoldLevelL.class);
		add(PeakHoldLevelR.class);
		add(PeakHoldDecibelL.class);
		add(PeakHoldDecibelR.class);
		add(OverPeakL.class);
		add(OverPeakR.class);
		add(BookmarkCount.class);
		add(RecorderAlertCode.class);
		add(RecorderAlertMessage.class);
	}};
}
