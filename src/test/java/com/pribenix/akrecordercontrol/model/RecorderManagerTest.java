/*
 * Model-level tests of RecorderManager and Recorder. setUp starts an AppHost with network, two
 * StandInRecorders named "Recorder A" and "Recorder B", and the UPnP service. It then resumes the
 * manager and waits until both recorders are discovered. Each test picks devices by friendly name
 * through select, drives a Recorder or the StandInRecorderController directly, and uses settle to
 * poll until both sides agree. One side is the app's cached info on the Recorder, and the other is
 * the fields of the controller that received the change. tearDown pauses the manager before
 * shutting the recorders and the host down.
 */
package com.pribenix.akrecordercontrol.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static com.pribenix.akrecordercontrol.AppHost.settle;
import static org.junit.Assert.assertTrue;

import com.pribenix.akrecordercontrol.AppHost;
import com.pribenix.akrecordercontrol.RecorderControlApplication;
import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.service.recordermanagement.model.GainInfo;
import com.pribenix.upnp.service.recordermanagement.model.RecordChannel;
import com.pribenix.upnp.service.recordermanagement.model.RecordFormat;
import com.pribenix.upnp.service.recordermanagement.model.RecordInput;
import com.pribenix.upnp.service.recordermanagement.model.RecordPeakHold;
import com.pribenix.upnp.service.recordermanagement.model.RecordStorage;
import com.pribenix.upnp.service.recordermanagement.model.SettingsInfo;
import com.pribenix.upnp.service.recordingcontrol.model.RecorderState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.recorder.StandInRecorder;
import standin.recorder.StandInRecorderController;

/** The recorder jobs at the model level, through RecorderManager and Recorder, against two stand-in recorders. */
@RunWith(RobolectricTestRunner.class)
public class RecorderManagerTest {
    /**
     * Created fresh in setUp for each test and stopped in tearDown after the recorders.
     */
    private AppHost host;
    private StandInRecorder first, second;
    private RecorderManager manager;

    @Before
    public void setUp() throws Exception {
        RecorderControlApplication app = (RecorderControlApplication) RuntimeEnvironment.getApplication();
        host = new AppHost(app).start(true);
        first = StandInRecorder.start(app, "Recorder A");
        second = StandInRecorder.start(app, "Recorder B");
        // The UPnP service is started before manager.resume() so that discovery has a running
        // service to search with.
        app.getUpnpServiceFactory().getUpnpServiceController().startUpnpService();
        manager = app.getRecorderManager();
        manager.resume();
        // Every test relies on both recorders being in the discovered list, so setUp blocks here
        // until the count reaches 2.
        settle(() -> manager.getDiscoveredRecorderCount() == 2);
    }

    @After
    public void tearDown() {
        manager.pause();
        first.shutdown();
        second.shutdown();
        host.stop();
    }

    /**
     * Selects devices in the order the names are given, because the outer loop runs over names.
     * The first name therefore becomes tab 1 and the recorder this method returns. It waits until
     * the selected count equals the number of names; a name that matches no device keeps the count
     * short and the wait never succeeds. It also waits for that recorder's settings, gain and
     * state info, so callers can read them without null checks.
     */
    private Recorder select(String... names) {
        List<UpnpDevice> devices = new ArrayList<>();
        for (String name : names) {
            for (UpnpDevice device : manager.getDiscoverdDeviceList()) {
                if (name.equals(device.getFriendlyName())) devices.add(device);
            }
        }
        manager.setSelectedDevices(devices);
        settle(() -> manager.getSelectedRecorderCount() == names.length);
        Recorder recorder = manager.getCurrentRecorders()[0];
        settle(() -> recorder.getSettingsInfo() != null && recorder.getGainInfo() != null
                && recorder.getRecorderStateInfo() != null);
        return recorder;
    }

    @Test
    public void discoversAndSelectsUpToFourWithTabs() {
        List<String> names = new ArrayList<>();
        for (UpnpDevice device : manager.getDiscoverdDeviceList()) names.add(device.getFriendlyName());
        assertTrue(names.containsAll(Arrays.asList("Recorder A", "Recorder B")));

        // A mutable counter is needed because the observer lambda increments it and the settle
        // condition reads it, and neither may reassign a captured local.
        AtomicInteger stateEvents = new AtomicInteger();
        Recorder recorder = select("Recorder A", "Recorder B");
        assertEquals(4, manager.getMaxSelectableDeviceCount());
        // Tab indices start at 1. With "Recorder A" selected first, tab 1 holds it.
        assertEquals(1, manager.getCurrentTabIndex());
        assertEquals("Recorder A", recorder.getDevice().getFriendlyName());
        recorder.addRecorderStateInfoObserver((o, data) -> stateEvents.incrementAndGet());
        assertEquals(RecorderState.INITIALIZED, recorder.getRecorderStateInfo().getRecorderState());
        assertEquals(RecordFormat.WAV, recorder.getSettingsInfo().getFormat());

        // Tab 2 holds the second selected device. TAB_ALL has no single current recorder, so
        // getCurrentRecorders() returns null.
        manager.setCurrentTabIndex(2);
        assertEquals("Recorder B", manager.getCurrentRecorders()[0].getDevice().getFriendlyName());
        manager.setCurrentTabIndex(RecorderManagerImpl.TAB_ALL);
        assertNull(manager.getCurrentRecorders());
        // Setting 7, past the two selected tabs, leaves the index reading 1, even though the
        // previous value was TAB_ALL.
        manager.setCurrentTabIndex(7);
        assertEquals(1, manager.getCurrentTabIndex());

        // Recording is started on the device side rather than through the app. The state therefore
        // reaches the Recorder only as an event, and stateEvents > 0 shows the observer was called
        // for it.
        first.controller.record();
        settle(() -> stateEvents.get() > 0 && recorder.getRecorderStateInfo().getRecorderState() == RecorderState.RECORDING);
        // Battery, SD card and alert changes are pushed from the device. The settle below waits
        // until all three reach the Recorder's device, storage and alert info.
        first.controller.updateDeviceBatteryLevel(42);
        first.controller.updateSDCardMounted(false);
        first.controller.updateRecorderAlertInfo(3, "Battery low");
        settle(() -> recorder.getDeviceInfo() != null && recorder.getDeviceInfo().getDeviceBatteryLevel().getValue() == 42
                && recorder.getStorageInfo() != null && !recorder.getStorageInfo().getSDCardMounted()
                && recorder.getRecorderAlertInfo() != null && "Battery low".equals(recorder.getRecorderAlertInfo().getMessage()));
    }

    @Test
    public void recordPauseStopBookmarkDivideAndResetPeak() {
        Recorder recorder = select("Recorder A");
        StandInRecorderController device = first.controller;
        // A null callback means the test learns the outcome only from the state reported
        // afterwards.
        recorder.record(null);
        settle(() -> device.state == RecorderState.RECORDING
                && recorder.getRecorderStateInfo().getRecorderState() == RecorderState.RECORDING);
        // A recording time other than "00:00:00" shows that time events keep arriving while
        // recording.
        settle(() -> recorder.getRecordingTimeInfo() != null
                && !"00:00:00".equals(recorder.getRecordingTimeInfo().getCurrentRecTime()));
        settle(() -> recorder.getRecordingPeakInfo() != null);
        // Captured so the check after divide can see that a new file was started.
        String firstFile = recorder.getRecordingMediaInfo().getCurrentFileName();

        recorder.bookmark(null);
        settle(() -> recorder.getRecordingInfoEx() != null && recorder.getRecordingInfoEx().getBookmarkCount() == 1);
        recorder.divide(null);
        // Dividing moves the device to track 2 and changes the current file name away from
        // firstFile.
        settle(() -> device.track == 2 && !firstFile.equals(recorder.getRecordingMediaInfo().getCurrentFileName()));
        recorder.resetPeakData(null);
        settle(() -> device.resetPeakCount == 1);

        recorder.pause(null);
        // Pause is checked before stop, so stop is exercised from the PAUSED state. The device
        // then returns to INITIALIZED, as at selection.
        settle(() -> recorder.getRecorderStateInfo().getRecorderState() == RecorderState.PAUSED);
        recorder.stop(null);
        settle(() -> device.state == RecorderState.INITIALIZED
                && recorder.getRecorderStateInfo().getRecorderState() == RecorderState.INITIALIZED);
    }

    @Test
    public void gainReachesTheRecorderAndOutOfRangeIsRefused() {
        Recorder recorder = select("Recorder A");
        StandInRecorderController device = first.controller;
        // All six setters are sent without waiting in between. The settle below then requires
        // every one of them to be reflected in the GainInfo at once.
        recorder.setVolumeGainL(120, null);
        recorder.setVolumeGainR(100, null);
        recorder.setVolumeGainLink(false, null);
        recorder.setPreAMPGainL(10, null);
        recorder.setPreAMPGainR(12, null);
        recorder.setPreAMPGainLink(false, null);
        settle(() -> {
            GainInfo gain = recorder.getGainInfo();
            return gain.getVolGainL().getValue() == 120 && gain.getVolGainR().getValue() == 100
                    && !gain.getVolGainLink() && gain.getPreAMPGainL().getValue() == 10
                    && gain.getPreAMPGainR().getValue() == 12 && !gain.getPreAMPGainLink();
        });
        // The controller fields prove the values reached the recorder, not just the app's cached
        // GainInfo.
        assertEquals(120, device.volGainL);
        assertEquals(12, device.preAmpGainR);

        // -1 marks that the callback has not run yet; the callback overwrites it with the returned
        // code.
        AtomicInteger error = new AtomicInteger(-1);
        // 151 is refused while the earlier 120 was accepted. The test expects a non-zero code and
        // the device to still hold 120.
        recorder.setVolumeGainL(151, (d, code, msg, data) -> error.set(code));
        settle(() -> error.get() >= 0);
        assertNotEquals(0, error.get());
        assertEquals(120, device.volGainL);
    }

    @Test
    public void formatReachesTheRecorder() {
        Recorder recorder = select("Recorder A");
        StandInRecorderController device = first.controller;
        recorder.setFormatInfo(RecordFormat.FLAC, 16, 48000, null);
        settle(() -> recorder.getSettingsInfo().getFormat() == RecordFormat.FLAC
                && recorder.getSettingsInfo().getBitdepth().getValue() == 16
                && recorder.getSettingsInfo().getSamplerate().getValue() == 48000);
        assertEquals(RecordFormat.FLAC, device.format);
        // For DSD the rate is carried in samplerateDSD, not samplerate, so both the app's copy and
        // the controller are checked on that field. Here the values are 56 and 352800.
        recorder.setFormatInfo(RecordFormat.DSD, 56, 352800, null);
        settle(() -> recorder.getSettingsInfo().getFormat() == RecordFormat.DSD
                && recorder.getSettingsInfo().getSamplerateDSD().getValue() == 352800);
        assertEquals(352800, device.samplerateDSD);
    }

    @Test
    public void limiterAndLowCutReachTheRecorder() {
        Recorder recorder = select("Recorder A");
        StandInRecorderController device = first.controller;
        recorder.setLimiter(true, null);
        // The threshold is negative. getLimiterThresh() is compared as a plain number, unlike the
        // other settings, which are read through getValue().
        recorder.setLimiterThreshold(-8, null);
        recorder.setLimiterRatio(10, null);
        recorder.setLimiterAttackTime(50, null);
        recorder.setLimiterReleaseTime(500, null);
        recorder.setLowCutFilter(true, null);
        recorder.setLowCutFrequency(120, null);
        recorder.setLowCutSlope(18, null);
        // All eight values are checked together after they were sent back to back, so this passes
        // only once every one of them has come back from the recorder.
        settle(() -> {
            SettingsInfo s = recorder.getSettingsInfo();
            return s.getLimiter() && s.getLimiterThresh() == -8 && s.getLimiterRatio().getValue() == 10
                    && s.getLimiterAttackTime().getValue() == 50 && s.getLimiterReleaseTime().getValue() == 500
                    && s.getLowCutFilter() && s.getLowCutFrequency().getValue() == 120 && s.getLowCutSlope().getValue() == 18;
        });
        assertEquals(-8, device.limiterThreshold);
        assertEquals(18, device.lowCutSlope);
    }

    @Test
    public void switchesReachTheRecorder() {
        Recorder recorder = select("Recorder A");
        StandInRecorderController device = first.controller;
        recorder.setPhantomPower(true, null);
        recorder.setMonitoring(false, null);
        recorder.setChannel(RecordChannel.MONO, null);
        recorder.setInput(RecordInput.LINE, null);
        recorder.setRecordStorage(RecordStorage.SDCARD, null);
        recorder.setAES3Format(16, null);
        settle(() -> {
            SettingsInfo s = recorder.getSettingsInfo();
            return s.getPhantomPow() && !s.getMonitoring() && s.getChannel() == RecordChannel.MONO
                    && s.getInput() == RecordInput.LINE && s.getRecStorage() == RecordStorage.SDCARD
                    && s.getAES3Format().getValue() == 16;
        });
        // Two controller fields are spot-checked to confirm that the settings reached the device
        // itself.
        assertTrue(device.phantomPower);
        assertEquals(16, device.aes3Format);
    }

    @Test
    public void holdAndPreRecordingReachTheRecorder() {
        Recorder recorder = select("Recorder A");
        StandInRecorderController device = first.controller;
        recorder.setPeakHold(RecordPeakHold.MANUAL, null);
        recorder.setAutoHold(true, null);
        recorder.setAutoHoldTime(5, null);
        recorder.setPreRecording(true, null);
        recorder.setPreRecordingTime(10, null);
        settle(() -> {
            SettingsInfo s = recorder.getSettingsInfo();
            return s.getPeakHold() == RecordPeakHold.MANUAL && s.getAutoHold() && s.getAutoHoldTime().getValue() == 5
                    && s.getPreRecording() && s.getPreRecTime().getValue() == 10;
        });
        assertTrue(device.autoHold);
        assertEquals(10, device.preRecordingTime);
    }

    @Test
    public void deselectingWhileEventsFlowDoesNotHang() throws Exception {
        // Both recorders start recording so that events flow from each, and the 1500 ms sleep lets
        // those events build up before deselecting.
        select("Recorder A", "Recorder B");
        first.controller.record();
        second.controller.record();
        Thread.sleep(1500);
        // Deselection runs on its own thread, so a hang makes settle run out instead of blocking
        // the test thread. The condition needs the thread to have ended and the selected count to
        // be 0.
        Thread deselect = new Thread(() -> manager.setSelectedDevices(new ArrayList<>()));
        deselect.start();
        settle(() -> !deselect.isAlive() && manager.getSelectedRecorderCount() == 0);
    }

    @Test
    public void aRecorderThatStopsLeavesTheDiscoveredList() {
        // Shutting the second recorder down must make the manager drop it, leaving only "Recorder
        // A" at index 0.
        second.shutdown();
        settle(() -> manager.getDiscoveredRecorderCount() == 1);
        assertEquals("Recorder A", manager.getDiscoverdDeviceList().get(0).getFriendlyName());
        // A new "Recorder B" is started so that tearDown's second.shutdown() has a running
        // recorder to stop.
        second = StandInRecorder.start(RuntimeEnvironment.getApplication(), "Recorder B");
    }
}
