/*
 * Turns recorder values into display text: device names, recording format summaries, inputs,
 * storage, channels, peak hold and time settings. The words come from app resources, and a missing
 * or unlisted value gives empty text or a placeholder. Format summaries are built from smaller
 * helpers: PCM as bit depth and sample rate, DSD as the format name and a MHz rate. Colors and
 * drawables are loaded with the call that suits the device's API level.
 */
package com.pribenix.akrecordercontrol.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.pribenix.akrecordercontrol.R;
import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.service.recordermanagement.model.RecordChannel;
import com.pribenix.upnp.service.recordermanagement.model.RecordFormat;
import com.pribenix.upnp.service.recordermanagement.model.RecordInput;
import com.pribenix.upnp.service.recordermanagement.model.RecordPeakHold;
import com.pribenix.upnp.service.recordermanagement.model.RecordStorage;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Utils
{
	public static String getDeviceName(Context context, UpnpDevice device)
	{
		String deviceName = null;
		if (device != null)
			deviceName = device.getFriendlyName();
		// A null device or a null friendly name both fall back to the unknown-device string.
		if (deviceName == null)
			deviceName = context.getResources().getString(R.string.unknown_device);
		return deviceName;
	}

	public static String getDefaultFormatInfoString(Context context)
	{
		// With a null format, getFormatInfoString always returns the placeholder.
		return getFormatInfoString(context, null, 0, 0);
	}
	
	public static String getFormatInfoString(Context context, RecordFormat format, int bitdepth, int samplerate)
	{
		String infoString = "";
		// All four checks must pass, or the placeholder "- / -" is shown. For example, WAV, 24,
		// 96000 gives "24bit / 96kHz", and DSD, 1, 176400 gives the DSD name followed by " /
		// 2.8MHz".
		if (format != null && format != RecordFormat.UNKNOWN && bitdepth > 0 && samplerate > 0)
		{
			StringBuilder info = new StringBuilder();
			if (format == RecordFormat.DSD)
			{
				info.append(getRecordFormatName(context, format));
				
				String dsd = getDSDFormatString(bitdepth, samplerate);
				if (dsd != null && dsd.isEmpty() == false)
					info.append(" / " + dsd);
			}
			else
			{
				// PCM formats show no format name, only the depth and the rate.
				String pcm = getPCMFormatString(bitdepth, samplerate);
				if (pcm != null && pcm.isEmpty() == false)
					info.append(pcm);
			}
			infoString = info.toString();
		}
		else
		{
			infoString = "- / -";
		}
		return infoString;
	}
	
	public static String getRecordFormatName(Context context, RecordFormat format)
	{
		String formatName = "";
		if (format != null)
		{
			// Values not listed here, such as UNKNOWN, leave the name empty.
			switch (format)
			{
			case WAV:
				formatName = context.getResources().getString(R.string.wav);
				break;
			case FLAC:
				formatName = context.getResources().getString(R.string.flac);
				break;
			case DSD:
				formatName = context.getResources().getString(R.string.dsd);
				break;
			}
		}
		return formatName;
	}
	
	// "16bit / 44.1kHz"
	public static String getPCMFormatString(int bitdepth, int samplerate)
	{
		// The bit depth and rate strings are never empty, so the result is always depth, " / ",
		// then rate.
		StringBuilder info = new StringBuilder(getPCMBitdepthString(bitdepth));
		String samplerateString = getPCMSamplerateString(samplerate);
		if (samplerateString != null && samplerateString.isEmpty() == false)
		{
			if (info.length() > 0)
				info.append(" / ");
			info.append(samplerateString);
		}
		return info.toString();
	}
	
	// "16bit"
	public static String getPCMBitdepthString(int bitdepth)
	{
		return String.format(Locale.US, "%dbit", bitdepth);
	}
	
	// "44.1kHz"
	public static String getPCMSamplerateString(int samplerate)
	{
		// Pattern 0.### keeps up to three decimals and drops trailing zeros: 44100 gives 44.1kHz
		// and 48000 gives 48kHz. US symbols force a point as the decimal mark.
		DecimalFormat fmt = new DecimalFormat();
		fmt.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
		fmt.applyPattern("0.###");
		
		return String.format(Locale.US, "%skHz", fmt.format(samplerate / 1000.0f));
	}
	
	// "2.8MHz"
	public static String getDSDFormatString(int bitdepth, int samplerate)
	{
		int sampling = 0;
		// A bit depth of 28, 56 or 112 is taken as the rate code directly. Otherwise the sample
		// rate picks it, so 352800 maps to 56. Any other input leaves 0, and the result is an
		// empty string.
		if (bitdepth == 28 || bitdepth == 56 || bitdepth == 112)
			sampling = bitdepth;
		else
		{
			if (samplerate == 176400)
				sampling = 28;
			else if (samplerate == 352800)
				sampling = 56;
			else if (samplerate == 705600)
				sampling = 112;
		}
		
		String dsdString = "";
		if (sampling > 0)
		{
			DecimalFormat fmt = new DecimalFormat();
			fmt.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
			fmt.applyPattern("0.###");
			// The code is in tenths of a MHz: 28 gives 2.8MHz and 112 gives 11.2MHz.
			dsdString = String.format(Locale.US, "%sMHz", fmt.format(sampling / 10.0f));
		}
		
		return dsdString;
	}
	
	public static String getInputString(Context context, RecordInput input)
	{
		String inputString = "";
		if (input != null)
		{
			switch (input)
			{
			case MIC:
				inputString = context.getResources().getString(R.string.input_mic);
				break;
			case LINE:
				inputString = context.getResources().getString(R.string.input_line);
				break;
			case AES3:
				inputString = context.getResources().getString(R.string.input_aes3);
				break;
			case MIC2:
				inputString = context.getResources().getString(R.string.input_mic2);
				break;
			case LINE2:
				inputString = context.getResources().getString(R.string.input_line2);
				break;
			}
		}
		return inputString;
	}
	
	public static String getTimeSettingsString(Context context, int timeSec)
	{
		String timeString;
		// Sixty seconds or more shows whole minutes, rounded down: 90 gives 1 with the singular
		// minute format and 150 gives 2 with the plural. Below 60, any value of 1 or less,
		// including 0, uses the singular seconds format.
		if (timeSec >= 60)
		{
			int timeMin = timeSec / 60;
			if (timeMin > 1)
				timeString = String.format(Locale.US, context.getResources().getString(R.string.time_format_mins), timeMin);
			else
				timeString = String.format(Locale.US, context.getResources().getString(R.string.time_format_min), timeMin);
		}
		else
		{
			if (timeSec > 1)
				timeString = String.format(Locale.US, context.getResources().getString(R.string.time_format_secs), timeSec);
			else
				timeString = String.format(Locale.US, context.getResources().getString(R.string.time_format_sec), timeSec);
		}
		return timeString;
	}
	
	public static String getRecStorageString(Context context, RecordStorage recStorage)
	{
		String recStorageString = "";
		if (recStorage != null)
		{
			switch (recStorage)
			{
			case INTERNAL:
				recStorageString = context.getResources().getString(R.string.ak_device);
				break;
			case SDCARD:
				recStorageString = context.getResources().getString(R.string.sdcard);
				break;
			}
		}
		return recStorageString;
	}
	
	public static String getChannelString(Context context, RecordChannel channel)
	{
		String channelString = "";
		if (channel != null)
		{
			switch (channel)
			{
			case STEREO:
				channelString = context.getResources().getString(R.string.stereo);
				break;
			case MONO:
				channelString = context.getResources().getString(R.string.mono);
				break;
			}
		}
		return channelString;
	}
	
	public static String getPeakHoldString(Context context, RecordPeakHold peakHold)
	{
		String peakHoldString = "";
		if (peakHold != null)
		{
			switch (peakHold)
			{
			case AUTO:
				peakHoldString = context.getResources().getString(R.string.auto);
				break;
			case MANUAL:
				peakHoldString = context.getResources().getString(R.string.manual);
				break;
			}
		}
		return peakHoldString;
	}

	@TargetApi(23)
	public static int getResourceColor(Context context, int resId)
	{
		int color;
		// The getColor overload that takes a theme exists from API 23; older devices use the
		// one-argument form.
		if (Build.VERSION.SDK_INT < 23)
			color = context.getResources().getColor(resId);
		else
			color = context.getResources().getColor(resId, null);
		return color;
	}

	@TargetApi(23)
	public static Drawable getResourceDrawable(Context context, int resId)
	{
		Drawable drawable;
		// This switches at API 21, not 23 as getResourceColor does, because the theme-taking
		// getDrawable exists from API 21.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			drawable = context.getResources().getDrawable(resId);
		else
			drawable = context.getResources().getDrawable(resId, null);
		return drawable;
	}

	// left-pads a short time string with the leading part of the default time string
	public static String validateTimeString(Context context, String timeString)
	{
		String defaultTimeString = context.getResources().getString(R.string.default_time);
		String validString = defaultTimeString;
		// Null or empty input returns the default unchanged. Input as long as the default or
		// longer is returned as it is, never trimmed. With an 8-character default and a
		// 4-character input, the first 4 default characters are put in front of the input.
		if (timeString != null && timeString.isEmpty() == false)
		{
			int length = timeString.length();
			if (length < defaultTimeString.length())
			{
				validString = defaultTimeString.substring(0, defaultTimeString.length() - length) + timeString;
			}
			else
			{
				validString = timeString;
			}
		}
		return validString;
	}
	
}
