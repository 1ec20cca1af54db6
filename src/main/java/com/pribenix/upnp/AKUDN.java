/*
 * Builds and parses five-part, dash-separated UDN strings that describe a device: a fixed prefix,
 * an operating-system code, a product code, a four-hex-digit field packing generation, option bits
 * and device type, and a MAC address. The three nested enums map between those codes and typed
 * values, and each falls back to UNKNOWN when nothing matches. Each enum is Parcelable by writing
 * its constant name. One private constructor resolves the parts and assembles the string through
 * generateUDN. The other keeps a given string and decodes it through parseUDN, setting isAK to
 * false when the prefix does not match.
 */
package com.pribenix.upnp;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public class AKUDN {

	public enum AKOperatingSystem implements Parcelable {

		WINDOWS("Windows", "838f"),
		MAC("Mac OS", "8eff"),
		ANDROID("Android", "8398"),

		UNKNOWN("Unknown", "ffff"),
		;

		/**
		 * Reads back the constant name written by writeToParcel. valueOf throws
		 * IllegalArgumentException for a name that matches no constant, so writer and reader must
		 * share the same constant names.
		 */
		public static final Parcelable.Creator<AKOperatingSystem> CREATOR = new Parcelable.Creator<AKOperatingSystem>() {

			public AKOperatingSystem createFromParcel(Parcel source) {

				return AKOperatingSystem.valueOf(source.readString());
			}

			public AKOperatingSystem[] newArray(int size) {

				return new AKOperatingSystem[size];
			}
		};

		private String mPrettyName = null;
		private String mCode = null;

		private AKOperatingSystem(String prettyName, String code) {

			mPrettyName = prettyName;
			mCode = code;
		}

		public String getPrettyName() {

			return mPrettyName;
		}

		public String getCode() {

			return mCode;
		}

		/**
		 * Scans the constants, comparing exact strings. parseUDN lowercases its input first, so
		 * these lowercase codes still match an upper-case UDN. A null or unmatched code yields
		 * UNKNOWN.
		 */
		public static AKOperatingSystem valueWithCode(String code) {

			for (AKOperatingSystem value : AKOperatingSystem.values()) {

				if (value.getCode().equals(code)) {

					return value;
				}
			}

			return UNKNOWN;
		}

		public int describeContents() { return 0; }

		public void writeToParcel(Parcel dest, int flags) {

			dest.writeString(name());
		}
	}

	/**
	 * Each constant ties a model name and sub model name, used when generating, to a product code,
	 * generation and option, used when parsing. Generation and option are also packed into the
	 * UDN's fourth field.
	 */
	public enum AKModel implements Parcelable {

		MSS("MQS Streaming Server", "ORG", "MQS Streaming Server", "2003", 0x10, 0x00),
		AK240("AK240", "ORG", "AK240", "00f0", 0x01, 0x00),
		AK100_II("AK100_II", "ORG", "AK100 II", "0064", 0x02, 0x00),
		AK120_II("AK120_II", "ORG", "AK120 II", "0078", 0x02, 0x00),
		AK500N("AK500N", "ORG", "AK500N", "01f4", 0x01, 0x00),
		AK380("AK380", "ORG", "AK380", "017c", 0x01, 0x00),
		AKT1("AKT1", "ORG", "AK T1", "e001", 0x01, 0x01),
		AK100_II_X_HCC("AK100_II", "HCC", "AK100 II x HCC", "0065", 0x02, 0x00),
		AK320("AK320", "ORG", "AK320", "0140", 0x01, 0x00),
		AK70("AK70", "ORG", "AK70", "0046", 0x01, 0x00),
		AK300("AK300", "ORG", "AK300", "012c", 0x01, 0x00),
		AK380S("AK380S", "ORG", "AK380S", "017d", 0x01, 0x00),

		UNKNOWN("", "", "", "ffff", 0xff, 0x0f), ;

		/**
		 * Uses the same name-based parcel round trip as the operating-system enum, with the same
		 * valueOf failure on unknown names.
		 */
		public static final Parcelable.Creator<AKModel> CREATOR = new Parcelable.Creator<AKModel>() {

			public AKModel createFromParcel(Parcel source) { return AKModel.valueOf(source.readString()); }

			public AKModel[] newArray(int size) { return new AKModel[size]; }
		};

		private String mModelName = null;		/* Model name. (ex. AK100_II, AK240, ...) */
		private String mSubModelName = null;	/* Sub model name for extended model. (ex. HCC) */
		private String mPrettyName = null;		/* Pretty name. (ex. AK100 II, AK100 II x HCC, ...) */
		private String mProductCode = null;		/* Product code. (ex. 0064 - AK100II, 0065 - AK100II+HCC ...) */
		private int mGeneration = 0;			/* Generation. */
		private int mOption = 0;				/* Option flags. */	/* [0. bit] NOT supporting Audio DB. */

		private AKModel(String modelName, String subModelName, String prettyName, String productCode, int generation, int option) {

			this.mModelName = modelName;
			this.mSubModelName = subModelName;
			this.mPrettyName = prettyName;
			this.mProductCode = productCode;
			this.mGeneration = generation;
			this.mOption = option;
		}

		public String getModelName() {

			return mModelName;
		}

		public String getSubModelName() {

			return mSubModelName;
		}

		public String getPrettyName() {

			return mPrettyName;
		}

		public String getProductCode() {

			return mProductCode;
		}

		public int getGeneration() {

			return mGeneration;
		}

		public int getOption() {

			return mOption;
		}

		/**
		 * For example, AKT1 has option 0x01, so this returns false. UNKNOWN's 0x0f also has bit 0
		 * set and returns false; all other constants return true.
		 */
		public boolean isSupportDB() {

			// [0. bit] NOT supporting Audio DB.
			return ((mOption & 0x01) == 0);
		}

		/** Get enum with product code. */
		public static AKModel valueWithCode(String productCode, int generation, int option) {

			// All three values must match, so a known product code with an unexpected generation
			// or option still gives UNKNOWN. For example, "0064" with generation 2 and option 0
			// gives AK100_II, while "0064" with generation 1 gives UNKNOWN. A null product code
			// also gives UNKNOWN.
			if (productCode != null) {

				for (AKModel value : AKModel.values()) {

					if (productCode.equals(value.getProductCode()) && (generation == value.getGeneration()) && (option == value.getOption())) {

						return value;
					}
				}
			}

			return UNKNOWN;
		}

		/* Get enum with model name. */
		public static AKModel valueWithModelName(String modelName, String subModelName) {

			// A missing or empty sub model defaults to "ORG". The model name is matched
			// case-sensitively and the sub model ignoring case, so ("AK100_II", null) gives
			// AK100_II and ("AK100_II", "hcc") gives AK100_II_X_HCC.
			if (modelName != null) {

				if ((subModelName == null) || subModelName.isEmpty()) {

					subModelName = "ORG";
				}

				for (AKModel value : AKModel.values()) {

					if (modelName.equals(value.getModelName()) && subModelName.equalsIgnoreCase(value.getSubModelName())) {

						return value;
					}
				}
			}

			return UNKNOWN;
		}

		public int describeContents() { return 0; }

		public void writeToParcel(Parcel dest, int flags) {

			dest.writeString(name());
		}
	}

	public enum AKDeviceType implements Parcelable {

		SETTINGS(0x00),
		SERVER(0x01),
		RENDERER(0x02),
		RECORDER(0x03),

		MSS_SERVER(0x06),

		UNKNOWN(0x0f),
		;

		public static final Parcelable.Creator<AKDeviceType> CREATOR = new Parcelable.Creator<AKDeviceType>() {

			public AKDeviceType createFromParcel(Parcel source) {

				return AKDeviceType.valueOf(source.readString());
			}

			public AKDeviceType[] newArray(int size) {

				return new AKDeviceType[size];
			}
		};

		private int mCode;

		private AKDeviceType(int code) {

			mCode = code;
		}

		public int getCode() {

			return mCode;
		}

		/**
		 * Device codes fill the low four bits of the etc field. A code with no constant, such as
		 * 0x05, yields UNKNOWN.
		 */
		public static AKDeviceType valueWithCode(int code) {

			for (AKDeviceType device : AKDeviceType.values()) {

				if (device.getCode() == code) {

					return device;
				}
			}

			return UNKNOWN;
		}

		public int describeContents() { return 0; }

		public void writeToParcel(Parcel dest, int flags) {

			dest.writeString(name());
		}
	}

	/**
	 * After lowercasing, the first UDN field must equal this value for parseUDN to treat the
	 * string as an AK UDN.
	 */
	private static final String AK_UDN_PREFIX = "4d696e69";

	private final String DEFAULT_MAC_ADDRESS = "000000000000";

	private String mUDN;

	private boolean mIsAK;
	private AKOperatingSystem mOperatingSystem;
	private AKModel mModel;
	private AKDeviceType mDeviceType;

	private String mMacAddress;

	/**
	 * Order matters here: every field is normalised before generateUDN reads it. A null OS or
	 * device type becomes UNKNOWN, and a null MAC becomes DEFAULT_MAC_ADDRESS. An unrecognised
	 * model name yields UNKNOWN, with its "ffff" product code and 0xff/0x0f generation and option.
	 */
	private AKUDN(AKOperatingSystem operatingSystem, String modelName, String subModelName, AKDeviceType deviceType, String macAddress) {

		this.mOperatingSystem = (operatingSystem == null) ? AKOperatingSystem.UNKNOWN : operatingSystem;
		this.mModel = AKModel.valueWithModelName(modelName, subModelName);
		this.mDeviceType = (deviceType == null) ? AKDeviceType.UNKNOWN : deviceType;

		this.mMacAddress = (macAddress == null) ? DEFAULT_MAC_ADDRESS : macAddress;

		this.mIsAK = true;
		this.mUDN = generateUDN();
	}

	/**
	 * Keeps the raw string as mUDN, even when it is null; parseUDN then fills every other field.
	 */
	private AKUDN(String udn) {

		mUDN = udn;
		parseUDN(udn);
	}

	public static AKUDN fromUDN(String udn) {

		return new AKUDN(udn);
	}

	/**
	 * Builds a throwaway instance only to read the string it assembled.
	 */
	public static String generateUDN(AKOperatingSystem operatingSystem, String modelName, String subModelName, AKDeviceType deviceType, String macAddress) {

		AKUDN akudn = new AKUDN(operatingSystem, modelName, subModelName, deviceType, macAddress);
		return akudn.getUDN();
	}

	public String getUDN() {

		return mUDN;
	}

	public AKOperatingSystem getOperatingSystem() { return mOperatingSystem; }

	public AKModel getModel() {

		return mModel;
	}

	public AKDeviceType getDeviceType() { return mDeviceType; }

	public boolean isAK() {

		return mIsAK;
	}

	/* Fixed prefix : must be 4d696e69
	   OS code
	   Product code. (ex. 0064 - AK100II, 0065 - AK100II HCC, 2003 - MQS, ...)
	   ETC code (4 hex digits) : bits 8-15 = generation, bits 4-7 = option, bits 0-3 = device type
	   MAC Address */
	private String generateUDN() {

		// For example, WINDOWS, AK100_II and RENDERER join as prefix, "838f", "0064", "0202" and
		// the MAC, separated by dashes.
		return AK_UDN_PREFIX + "-" + mOperatingSystem.getCode() + "-" + mModel.getProductCode() + "-" + generateEtcCode(mModel.getGeneration(), mModel.getOption(), mDeviceType) + "-" + mMacAddress;
	}

	private String generateEtcCode(int generation, int option, AKDeviceType deviceType) {

		// For example, AK100_II (generation 0x02, option 0x00) as RENDERER (0x02) gives 0x0202,
		// printed "0202". MSS (0x10, 0x00) as MSS_SERVER (0x06) gives "1006". Option must fit in 4
		// bits and generation in 8 bits for parseUDN to recover them; "%04x" pads but never
		// truncates.
		int code = (generation << 8) | (option << 4) | deviceType.getCode();

		return String.format(Locale.US, "%04x", code);
	}

	private void parseUDN(String udn) {

		String minnieCode = null;
		String productCode = null;
		String etcCode = null;
		String operatingSystemCode = null;
		String macAddress = null;

		if (udn != null) {

			// Lowercasing before the replace strips both "uuid:" and "UUID:". Any part count other
			// than five leaves every field null, which sends the string to the non-AK branch.
			String[] codes = udn.toLowerCase(Locale.US).replace("uuid:", "").split("-");
			if (codes.length == 5) {

				minnieCode = codes[0];
				operatingSystemCode = codes[1];
				productCode = codes[2];
				etcCode = codes[3];
				macAddress = codes[4];
			}
		}

		if ((minnieCode != null) && minnieCode.equals(AK_UDN_PREFIX)) {

			// Each helper parses etcCode on its own. Given "0202", they return generation 2,
			// option 0 and device code 2, which resolve to AK100_II (with product "0064") and
			// RENDERER.
			int generation = parseGeneration(etcCode);
			int option = parseOption(etcCode);
			int deviceType = parseDeviceType(etcCode);

			this.mOperatingSystem = AKOperatingSystem.valueWithCode(operatingSystemCode);	/* ex. WINDOWS */
			this.mModel = AKModel.valueWithCode(productCode, generation, option);				/* ex. AK100_II, AK100_II_X_HCC, ... */
			this.mDeviceType = AKDeviceType.valueWithCode(deviceType);		/* ex. SETTINGS, SERVER, ... */
			this.mMacAddress = macAddress;

			this.mIsAK = true;
		}
		else {

			// All getters except getUDN return null in this branch.
			this.mOperatingSystem = null;
			this.mModel = null;
			this.mDeviceType = null;
			this.mMacAddress = null;

			this.mIsAK = false;
		}
	}

	/**
	 * Shifts out the low byte and keeps one byte. Null, empty or non-hex input, or a value past
	 * int range, leaves 0; Integer.valueOf's exception is caught here.
	 */
	private int parseGeneration(String etcCode) {

		int generation = 0;

		if ((etcCode != null) && !etcCode.isEmpty()) {

			try {

				int etc = Integer.valueOf(etcCode, 16);
				generation = (etc >> 8) & 0xff;
			}
			catch(Exception e) {

				e.printStackTrace();
			}
		}

		return generation;
	}

	/**
	 * Keeps bits 4 to 7; for example, 0x0111 gives 1. Bad input leaves 0.
	 */
	private int parseOption(String etcCode) {

		int option = 0;

		if ((etcCode != null) && !etcCode.isEmpty()) {

			try {

				int etc = Integer.valueOf(etcCode, 16);
				option = (etc >> 4) & 0x0f;
			}
			catch(Exception e) {

				e.printStackTrace();
			}
		}

		return option;
	}

	/**
	 * Keeps bits 0 to 3; for example, 0x0111 gives 1, which is SERVER. Bad input leaves 0.
	 */
	private int parseDeviceType(String etcCode) {

		int deviceType = 0;

		if ((etcCode != null) && !etcCode.isEmpty()) {

			try {

				int etc = Integer.valueOf(etcCode, 16);
				deviceType = etc & 0x0f;
			}
			catch(Exception e) {

				e.printStackTrace();
			}
		}

		return deviceType;
	}

	@Override
	public String toString() {

		// Falls back to Object's form only when the instance was parsed from a null string.
		return (mUDN != null) ? mUDN : super.toString();
	}
}
