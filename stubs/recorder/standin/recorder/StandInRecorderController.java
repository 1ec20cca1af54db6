/*
 * Recorder stand-in (tests and the start only): plays a recorder's part on the library's own device
 * side. It keeps every setting in fields, answers the getters, applies the setters and, while
 * recording, moves the recording time and the peak levels so that events flow.
 */
package standin.recorder;

import android.content.Context;

import com.pribenix.upnp.device.recorder.AbstractRecorderController;
import com.pribenix.upnp.service.recordermanagement.model.RecordChannel;
import com.pribenix.upnp.service.recordermanagement.model.RecordFormat;
import com.pribenix.upnp.service.recordermanagement.model.RecordInput;
import com.pribenix.upnp.service.recordermanagement.model.RecordPeakHold;
import com.pribenix.upnp.service.recordermanagement.model.RecordStorage;
import com.pribenix.upnp.service.recordermanagement.model.RecorderConstants;
import com.pribenix.upnp.service.recordingcontrol.model.RecorderState;
import com.pribenix.upnp.service.recordingcontrol.model.RecorderStateInfo;
import com.pribenix.upnp.service.recordingcontrol.model.RecordingMediaInfo;
import com.pribenix.upnp.service.recordingcontrol.model.RecordingPeakHoldInfo;
import com.pribenix.upnp.service.recordingcontrol.model.RecordingPeakInfo;
import com.pribenix.upnp.service.recordingcontrol.model.RecordingTimeInfo;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;

/**
 * Keeps a simulated recorder's state in volatile public fields that tests can read or set
 * directly, while record, pause, stop, bookmark, divide and resetPeakData change it under the
 * object's lock and report each change through the inherited update methods. record resumes the
 * same file after PAUSED, otherwise starts a new one, and starts a one-second Timer whose tick,
 * only while RECORDING, advances seconds and totalSeconds and swings the peaks between 0.2 and 0.8
 * of full scale. pause and stop cancel that timer, and stop zeroes seconds. Battery levels, input,
 * storage, channel and peak-hold mode are fixed values here.
 */
public class StandInRecorderController extends AbstractRecorderController {

    /** Recording time a full storage holds, in seconds. */
    private static final int CAPACITY_SECONDS = 10 * 3600;

    /** Full scale of the peak amplitudes the app's meters read (1 to 32768; Short.MAX_VALUE and up is over). */
    private static final double FULL_SCALE = Short.MAX_VALUE + 1.0;

    public volatile RecorderState state = RecorderState.INITIALIZED;   // idle: the app shows "ready" and lets settings change
    public volatile int track = 0;
    public volatile int seconds = 0;
    public volatile int totalSeconds = 0;
    public volatile int bookmarkCount = 0;
    public volatile int resetPeakCount = 0;
    private double peakL = 0.1 * FULL_SCALE, peakR = 0.1 * FULL_SCALE, peakHoldL = 0.1 * FULL_SCALE, peakHoldR = 0.1 * FULL_SCALE;
    private Timer clock;

    public volatile int volGainL = RecorderConstants.DEFAULT_VOL_GAIN, volGainR = RecorderConstants.DEFAULT_VOL_GAIN;
    public volatile boolean volGainLink = true;
    public volatile int preAmpGainL = RecorderConstants.DEFAULT_PREAMP_GAIN, preAmpGainR = RecorderConstants.DEFAULT_PREAMP_GAIN;
    public volatile boolean preAmpGainLink = true;
    public volatile RecordFormat format = RecordFormat.WAV;
    public volatile int bitdepth = RecorderConstants.REC_PCM_BITDEPTH_24;
    public volatile int samplerate = RecorderConstants.REC_PCM_FREQ_96_KHZ;
    public volatile int samplerate32 = RecorderConstants.REC_PCM_FREQ_352_KHZ;
    public volatile int samplerateDSD = RecorderConstants.REC_DSD_FREQ_2_8_MHZ;
    public volatile boolean preRecording = false;
    public volatile int preRecordingTime = 5;
    public volatile boolean limiter = false;
    public volatile int limiterThreshold = -6, limiterRatio = 4, limiterAttackTime = 10, limiterReleaseTime = 100;
    public volatile boolean lowCutFilter = false;
    public volatile int lowCutFrequency = 80, lowCutSlope = 12;
    public volatile boolean phantomPower = false;
    public volatile int aes3Format = RecorderConstants.REC_PCM_BITDEPTH_24;
    public volatile boolean autoHold = false;
    public volatile int autoHoldTime = 3;
    public volatile boolean monitoring = true;

    public StandInRecorderController(Context context) {
        super(context, null);
    }

    @Override
    public void stopController() {
        stopClock();
        super.stopController();
    }

    //- RecordingControl actions

    @Override
    public synchronized void record() {
        if (state == RecorderState.RECORDING) {
            return;
        }
        if (state != RecorderState.PAUSED) {
            newFile();
        }
        setState(RecorderState.RECORDING);
        clock = new Timer();
        clock.schedule(new TimerTask() {
            @Override
            public void run() {
                tick();
            }
        }, 1000, 1000);
    }

    @Override
    public synchronized void pause() {
        if (state == RecorderState.RECORDING) {
            stopClock();
            setState(RecorderState.PAUSED);
        }
    }

    @Override
    public synchronized void stop() {
        stopClock();
        seconds = 0;
        setState(RecorderState.INITIALIZED);
        updateRecordingTimeInfo(getRecordingTimeInfo());
    }

    @Override
    public synchronized void bookmark() {
        if (state == RecorderState.RECORDING) {
            updateBookmarkCount(++bookmarkCount);
        }
    }

    @Override
    public synchronized void divide() {
        if (state == RecorderState.RECORDING) {
            newFile();
        }
    }

    @Override
    public synchronized void resetPeakData() {
        resetPeakCount++;
        peakHoldL = 0;
        peakHoldR = 0;
        updateRecordingPeakHoldInfo(getRecordingPeakHoldInfo());
    }

    private void setState(RecorderState newState) {
        state = newState;
        updateRecorderState(newState, 0);
    }

    private void newFile() {
        track++;
        seconds = 0;
        bookmarkCount = 0;
        updateRecordingMediaInfo(getRecordingMediaInfo());
        updateRecordingTimeInfo(getRecordingTimeInfo());
        updateBookmarkCount(0);
    }

    private void stopClock() {
        if (clock != null) {
            clock.cancel();
            clock = null;
        }
    }

    private synchronized void tick() {
        if (state != RecorderState.RECORDING) {
            return;
        }
        seconds++;
        totalSeconds++;
        updateRecordingTimeInfo(getRecordingTimeInfo());
        peakL = FULL_SCALE * (0.2 + 0.6 * Math.abs(Math.sin(totalSeconds)));
        peakR = FULL_SCALE * (0.2 + 0.6 * Math.abs(Math.cos(totalSeconds)));
        peakHoldL = Math.max(peakHoldL, peakL);
        peakHoldR = Math.max(peakHoldR, peakR);
        updateRecordingPeakInfo(getRecordingPeakInfo());
        updateRecordingPeakHoldInfo(getRecordingPeakHoldInfo());
    }

    private static String time(int value) {
        return String.format(Locale.US, "%02d:%02d:%02d", value / 3600, (value / 60) % 60, value % 60);
    }

    private static double decibel(double level) {
        return (level > 0) ? 20 * Math.log10(level / FULL_SCALE) : RecordingPeakInfo.DEFAULT_PEAK_DECIBEL;
    }

    //- state the library reads

    @Override
    protected RecorderStateInfo getRecorderStateInfo() {
        return new RecorderStateInfo(state, new UnsignedIntegerFourBytes(0));
    }

    @Override
    protected RecordingMediaInfo getRecordingMediaInfo() {
        String extension = (format == RecordFormat.DSD) ? "DSF" : format.name();
        String fileName = (track > 0) ? String.format(Locale.US, "REC%04d.%s", track, extension) : "";
        return new RecordingMediaInfo(fileName, new UnsignedIntegerFourBytes(track));
    }

    @Override
    protected RecordingTimeInfo getRecordingTimeInfo() {
        return new RecordingTimeInfo(time(seconds), time(totalSeconds), time(CAPACITY_SECONDS - totalSeconds),
                new UnsignedIntegerTwoBytes(preRecording ? preRecordingTime : 0));
    }

    @Override
    protected RecordingPeakInfo getRecordingPeakInfo() {
        return new RecordingPeakInfo(peakL, peakR, decibel(peakL), decibel(peakR));
    }

    @Override
    protected RecordingPeakHoldInfo getRecordingPeakHoldInfo() {
        return new RecordingPeakHoldInfo(peakHoldL, peakHoldR, decibel(peakHoldL), decibel(peakHoldR),
                peakHoldL >= Short.MAX_VALUE, peakHoldR >= Short.MAX_VALUE);
    }

    @Override
    protected int getBookmarkCount() { return bookmarkCount; }
    @Override
    protected int getDeviceBatteryLimit() { return 10; }
    @Override
    protected int getDeviceBatteryLevel() { return 80; }
    @Override
    protected int getRecorderBatteryLimit() { return 10; }
    @Override
    protected int getRecorderBatteryLevel() { return 90; }
    @Override
    protected boolean getSDCardMounted() { return true; }
    @Override
    protected int getVolGainL() { return volGainL; }
    @Override
    protected int getVolGainR() { return volGainR; }
    @Override
    protected boolean getVolGainLink() { return volGainLink; }
    @Override
    protected int getPreAMPGainL() { return preAmpGainL; }
    @Override
    protected int getPreAMPGainR() { return preAmpGainR; }
    @Override
    protected boolean getPreAMPGainLink() { return preAmpGainLink; }
    @Override
    protected RecordFormat getRecordFormat() { return format; }
    @Override
    protected int getRecordBitdepth() { return bitdepth; }
    @Override
    protected int getRecordSamplerate() { return samplerate; }
    @Override
    protected int getRecordSamplerate32() { return samplerate32; }
    @Override
    protected int getRecordSamplerateDSD() { return samplerateDSD; }
    @Override
    protected RecordInput getRecordInput() { return RecordInput.MIC; }
    @Override
    protected boolean getPreRecording() { return preRecording; }
    @Override
    protected int getPreRecordingTime() { return preRecordingTime; }
    @Override
    protected RecordStorage getRecordStorage() { return RecordStorage.INTERNAL; }
    @Override
    protected boolean getLimiter() { return limiter; }
    @Override
    protected int getLimiterThreshold() { return limiterThreshold; }
    @Override
    protected int getLimiterRatio() { return limiterRatio; }
    @Override
    protected int getLimiterAttackTime() { return limiterAttackTime; }
    @Override
    protected int getLimiterReleaseTime() { return limiterReleaseTime; }
    @Override
    protected boolean getLowCutFilter() { return lowCutFilter; }
    @Override
    protected int getLowCutFrequency() { return lowCutFrequency; }
    @Override
    protected int getLowCutSlope() { return lowCutSlope; }
    @Override
    protected boolean getPhantomPower() { return phantomPower; }
    @Override
    protected RecordChannel getRecordChannel() { return RecordChannel.STEREO; }
    @Override
    protected int getAES3Format() { return aes3Format; }
    @Override
    protected RecordPeakHold getRecordPeakHold() { return RecordPeakHold.AUTO; }
    @Override
    protected boolean getAutoHold() { return autoHold; }
    @Override
    protected int getAutoHoldTime() { return autoHoldTime; }
    @Override
    protected boolean getMonitoring() { return monitoring; }

    //- settings the library applies

    @Override
    protected void setVolGainL(int value) { volGainL = value; }
    @Override
    protected void setVolGainR(int value) { volGainR = value; }
    @Override
    protected void setVolGainLink(boolean value) { volGainLink = value; }
    @Override
    protected void setPreAMPGainL(int value) { preAmpGainL = value; }
    @Override
    protected void setPreAMPGainR(int value) { preAmpGainR = value; }
    @Override
    protected void setPreAMPGainLink(boolean value) { preAmpGainLink = value; }

    @Override
    protected void setFormatInfo(RecordFormat format, int bitdepth, int samplerate) {
        this.format = format;
        this.bitdepth = bitdepth;
        if (format == RecordFormat.DSD) {
            samplerateDSD = samplerate;
        } else if (bitdepth == RecorderConstants.REC_PCM_BITDEPTH_32) {
            samplerate32 = samplerate;
        } else {
            this.samplerate = samplerate;
        }
    }

    @Override
    protected void setPreRecording(boolean value) { preRecording = value; }
    @Override
    protected void setPreRecordingTime(int value) { preRecordingTime = value; }
    @Override
    protected void setLimiter(boolean value) { limiter = value; }
    @Override
    protected void setLimiterThreshold(int value) { limiterThreshold = value; }
    @Override
    protected void setLimiterRatio(int value) { limiterRatio = value; }
    @Override
    protected void setLimiterAttackTime(int value) { limiterAttackTime = value; }
    @Override
    protected void setLimiterReleaseTime(int value) { limiterReleaseTime = value; }
    @Override
    protected void setLowCutFilter(boolean value) { lowCutFilter = value; }
    @Override
    protected void setLowCutFrequency(int value) { lowCutFrequency = value; }
    @Override
    protected void setLowCutSlope(int value) { lowCutSlope = value; }
    @Override
    protected void setPhantomPower(boolean value) { phantomPower = value; }
    @Override
    protected void setAES3Format(int value) { aes3Format = value; }
    @Override
    protected void setAutoHold(boolean value) { autoHold = value; }
    @Override
    protected void setAutoHoldTime(int value) { autoHoldTime = value; }
    @Override
    protected void setMonitoring(boolean value) { monitoring = value; }
}
