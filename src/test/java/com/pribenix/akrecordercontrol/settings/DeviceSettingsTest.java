/*
 * UI tests of the device settings screens in MainActivity, driven by touches against one
 * StandInRecorder named "Recorder S". setUp discovers and selects that recorder and waits for its
 * settings and state. It then builds MainActivity, taps the settings button and waits for the
 * settings list. The helpers find the top screen as the child fragment inside the
 * device_settings_fragment container, look rows up by preference key, and simulate taps, switch
 * flips and wheel scrolls. The tests then settle on the StandInRecorderController fields, which
 * hold what the recorder received, and on the views, which show what the app displays.
 */
package com.pribenix.akrecordercontrol.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static com.pribenix.akrecordercontrol.AppHost.settle;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.os.SystemClock;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pribenix.akrecordercontrol.AppHost;
import com.pribenix.akrecordercontrol.MainActivity;
import com.pribenix.akrecordercontrol.R;
import com.pribenix.akrecordercontrol.RecorderControlApplication;
import com.pribenix.akrecordercontrol.fragment.SingleMonitorFragment;
import com.pribenix.akrecordercontrol.model.Recorder;
import com.pribenix.akrecordercontrol.model.RecorderManager;
import com.pribenix.akrecordercontrol.utils.Utils;
import com.pribenix.akrecordercontrol.widget.AbstractWheel;
import com.pribenix.akrecordercontrol.widget.Switch;
import com.pribenix.upnp.service.recordermanagement.model.RecordChannel;
import com.pribenix.upnp.service.recordermanagement.model.RecordFormat;
import com.pribenix.upnp.service.recordermanagement.model.RecordPeakHold;
import com.pribenix.upnp.service.recordermanagement.model.RecordStorage;
import com.pribenix.upnp.service.recordermanagement.model.SettingsInfo;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.recorder.StandInRecorder;
import standin.recorder.StandInRecorderController;

/** The settings screens from the toolbar's settings button, touched as a user would, against one stand-in recorder. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class DeviceSettingsTest {
    private AppHost host;
    private StandInRecorder standIn;
    /**
     * The controller of standIn; its fields and getSettingsInfo() show what the recorder actually
     * holds.
     */
    private StandInRecorderController device;
    /**
     * The app's model of the same recorder. Its getSettingsInfo() is the app's own copy and only
     * changes when events arrive.
     */
    private Recorder recorder;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        RecorderControlApplication app = (RecorderControlApplication) RuntimeEnvironment.getApplication();
        host = new AppHost(app).start(true);
        standIn = StandInRecorder.start(app, "Recorder S");
        device = standIn.controller;
        app.getUpnpServiceFactory().getUpnpServiceController().startUpnpService();
        RecorderManager manager = app.getRecorderManager();
        manager.resume();
        settle(() -> manager.getDiscoveredRecorderCount() == 1);
        // Selects every discovered device, which here is only "Recorder S".
        manager.setSelectedDevices(new ArrayList<>(manager.getDiscoverdDeviceList()));
        settle(() -> manager.getCurrentRecorders() != null && manager.getCurrentRecorders()[0].getSettingsInfo() != null
                && manager.getCurrentRecorders()[0].getRecorderStateInfo() != null);
        recorder = manager.getCurrentRecorders()[0];
        // The activity is built only after the recorder's settings and state are known. Tapping
        // the settings button then opens the list of rows.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.setting_button).performClick();
        // The "auto_hold" row serves as the mark that the list has been laid out with its rows.
        settle(() -> screen() instanceof DeviceSettingsFragment && row("auto_hold") != null);
    }

    @After
    public void tearDown() {
        standIn.shutdown();
        host.stop();
    }

    private SettingsInfo sent() {
        return device.getSettingsInfo();
    }

    /** The settings screen on top. */
    private Fragment screen() {
        // Returns null while the settings container is absent or its view is not yet created.
        // Otherwise it returns the sub-screen in content_layout. view() and the helpers built on
        // it call getView() on this without a null check, so they need a screen to be shown.
        Fragment top = activity.getFragmentManager().findFragmentById(R.id.device_settings_fragment);
        return top == null || top.getView() == null ? null : top.getChildFragmentManager().findFragmentById(R.id.content_layout);
    }

    private <T extends View> T view(int id) {
        return screen().getView().findViewById(id);
    }

    private ListView list() {
        return view(android.R.id.list);
    }

    /** The row of the settings list with this key. */
    private View row(String key) {
        // Only rows currently laid out are scanned, and child i maps to adapter position
        // getFirstVisiblePosition() + i. A key that is scrolled off or missing gives null.
        ListView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) return list.getChildAt(i);
        }
        return null;
    }

    /** Taps the row at this position of the list on top, as the list does on a tap. */
    private void tap(int position) {
        ListView list = list();
        // The child index is the position minus the first visible position. The position is also
        // passed as the item id.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    /** Opens the screen of a settings row and waits for it. */
    private void open(String key, Class<? extends Fragment> screen) {
        // The row must be visible, because its position is taken from its view.
        tap(list().getPositionForView(row(key)));
        // Waiting for the resumed state makes sure the new screen's views exist before the test
        // touches them.
        settle(() -> screen.isInstance(screen()) && screen().isResumed());
    }

    /** Back through the action bar's title, to the settings list. */
    private void back() {
        // The action bar title acts as the back control, returning from a sub-screen to the
        // settings list.
        view(R.id.actionbar_title_layout).performClick();
        settle(() -> screen() instanceof DeviceSettingsFragment && row("auto_hold") != null);
    }

    private boolean checked(int position) {
        // Activation marks the chosen row of a radio list. A position beyond the laid-out children
        // reads as false.
        return list().getChildCount() > position && list().getChildAt(position).isActivated();
    }

    private Switch rowSwitch(String key) {
        return row(key).findViewById(R.id.switch_view);
    }

    private Switch barSwitch() {
        return view(R.id.actionbar_switch).findViewById(R.id.switch_view);
    }

    private String summary(String key) {
        return ((TextView) row(key).findViewById(android.R.id.summary)).getText().toString();
    }

    /** Taps a switch at its knob's end, which turns it over. */
    private static void flip(Switch view) {
        // The touch lands at the knob's end: at x = width when checked and x = 0 when not, at half
        // height. For example, an unchecked switch is tapped at (0, height/2).
        float x = view.isChecked() ? view.getWidth() : 0, y = view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up happen at the same point, 50 ms apart, so the switch sees a tap rather than
        // a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Turns a wheel to the item as a user's scroll ends there, once the wheel is laid out (on the next frame). */
    private void scroll(int wheelId, int item) {
        settle(() -> view(wheelId).isLaidOut() && !view(wheelId).isLayoutRequested());
        ((AbstractWheel) view(wheelId)).setCurrentItem(item, true, true);
    }

    @Test
    public void theSixSwitchesReachTheRecorderAndFollowIt() {
        // Each switch is flipped once. The expected end states show that monitoring started on and
        // the other five started off.
        for (String key : new String[] {"pre_recording", "monitoring", "phantom_power", "limiter", "low_cut_filter", "auto_hold"}) {
            flip(rowSwitch(key));
        }
        settle(() -> device.preRecording && !device.monitoring && device.phantomPower && device.limiter
                && device.lowCutFilter && device.autoHold);
        // without monitoring the recorder can't pre-record: the row follows its event
        settle(() -> !rowSwitch("monitoring").isChecked() && !row("pre_recording").isEnabled()
                && rowSwitch("phantom_power").isChecked() && rowSwitch("auto_hold").isChecked());

        // The change comes from the device side. The row's event turns monitoring back on and
        // re-enables pre_recording.
        device.updateRecordMonitoring(true);
        settle(() -> rowSwitch("monitoring").isChecked() && row("pre_recording").isEnabled());
    }

    @Test
    public void formatFromButtonsAndWheel() {
        open("format", FormatSettingsFragment.class);
        view(R.id.pcm_16bit_button).performClick();
        // The 16-bit button leaves WAV at 96000 Hz, and wheel item 1 then gives 48000 Hz.
        settle(() -> device.bitdepth == 16 && device.samplerate == 96000 && device.format == RecordFormat.WAV);
        scroll(R.id.samplerate_wheel, 1);
        settle(() -> device.samplerate == 48000);

        view(R.id.dsd_button).performClick();
        // In DSD the rate follows from the bit depth: 28 gives 176400 and 56 gives 352800. That is
        // why the rate wheel is hidden.
        settle(() -> device.format == RecordFormat.DSD && device.bitdepth == 28 && device.samplerateDSD == 176400);
        view(R.id.dsd_56).performClick();
        settle(() -> device.bitdepth == 56 && device.samplerateDSD == 352800);
        settle(() -> view(R.id.dsd_56).isActivated() && !view(R.id.dsd_28).isActivated()
                && view(R.id.samplerate_wheel).getVisibility() == View.GONE);

        back();
        // The list's summary must match the text Utils formats for the same format, bit depth and
        // rate.
        settle(() -> Utils.getFormatInfoString(activity, RecordFormat.DSD, 56, 352800).equals(summary("format")));
    }

    @Test
    public void radioListScreens() {
        open("rec_storage", RecStorageSettingsFragment.class);
        // Row 1 is SD card. Row 0 must lose its mark, so only one row is checked at a time.
        tap(1);
        settle(() -> sent().getRecStorage() == RecordStorage.SDCARD && checked(1) && !checked(0));
        back();
        settle(() -> Utils.getRecStorageString(activity, RecordStorage.SDCARD).equals(summary("rec_storage")));

        open("channel", ChannelSettingsFragment.class);
        tap(0);
        settle(() -> sent().getChannel() == RecordChannel.MONO && checked(0));
        back();
        settle(() -> Utils.getChannelString(activity, RecordChannel.MONO).equals(summary("channel")));

        open("aes3_format", AES3FormatSettingsFragment.class);
        tap(0);
        settle(() -> device.aes3Format == 16 && checked(0));
        back();
        settle(() -> Utils.getPCMBitdepthString(16).equals(summary("aes3_format")));

        open("peak_hold", PeakHoldSettingsFragment.class);
        tap(1);
        settle(() -> sent().getPeakHold() == RecordPeakHold.MANUAL && checked(1));
        back();
        settle(() -> Utils.getPeakHoldString(activity, RecordPeakHold.MANUAL).equals(summary("peak_hold")));
    }

    @Test
    public void limiterAndLowCutWheels() {
        open("limiter", LimiterSettingsFragment.class);
        // The limiter's detailed settings stay hidden until the bar switch turns the limiter on.
        assertEquals(View.GONE, view(R.id.limiter_settings_layout).getVisibility());
        flip(barSwitch());
        settle(() -> device.limiter && view(R.id.limiter_settings_layout).getVisibility() == View.VISIBLE);
        scroll(R.id.threshold_wheel, 8);
        scroll(R.id.ratio_wheel, 8);
        scroll(R.id.attack_time_wheel_3, 5);
        scroll(R.id.release_time_wheel_2, 5);
        // Wheel items map to values as these pairs show: threshold 8 gives -8, ratio 8 gives 10,
        // attack 5 gives 50 and release 5 gives 500.
        settle(() -> device.limiterThreshold == -8 && device.limiterRatio == 10
                && device.limiterAttackTime == 50 && device.limiterReleaseTime == 500);
        // once the app has the recorder's threshold, the recorder changes it itself: the wheel follows
        settle(() -> recorder.getSettingsInfo().getLimiterThresh() == -8);
        // Threshold -3 moves the wheel to item 3, matching item n for threshold -n, as 8 gave -8.
        device.updateLimiterThreshold(-3);
        settle(() -> ((AbstractWheel) view(R.id.threshold_wheel)).getCurrentItem() == 3);
        back();

        open("low_cut_filter", LowCutFilterSettingsFragment.class);
        flip(barSwitch());
        settle(() -> device.lowCutFilter && view(R.id.low_cut_filter_settings_layout).getVisibility() == View.VISIBLE);
        scroll(R.id.slope_wheel, 2);
        scroll(R.id.frequency_wheel, 8);
        // Slope item 2 gives 18 and frequency item 8 gives 120.
        settle(() -> device.lowCutSlope == 18 && device.lowCutFrequency == 120);
        back();
        settle(() -> rowSwitch("limiter").isChecked() && rowSwitch("low_cut_filter").isChecked());
    }

    @Test
    public void preRecordingAndAutoHoldTimes() {
        open("pre_recording", PreRecordingSettingsFragment.class);
        // The list of times is empty while pre-recording is off, and it fills with four rows once
        // the switch is on.
        assertEquals(0, list().getCount());
        flip(barSwitch());
        settle(() -> device.preRecording && list().getChildCount() == 4);
        tap(3);
        // Row 3 of the pre-recording list is 10. Further down, row 4 of the six auto-hold rows is
        // 300.
        settle(() -> device.preRecordingTime == 10 && checked(3));
        back();

        open("auto_hold", AutoHoldSettingsFragment.class);
        flip(barSwitch());
        settle(() -> device.autoHold && list().getChildCount() == 6);
        tap(4);
        settle(() -> device.autoHoldTime == 300 && checked(4));
        back();
        settle(() -> rowSwitch("pre_recording").isChecked() && rowSwitch("auto_hold").isChecked());
    }

    @Test
    public void whileRecordingRowsAreRefusedAndBackReturnsToTheMonitor() {
        open("rec_storage", RecStorageSettingsFragment.class);
        device.record();
        // Recording is started on the device side. While it lasts, the SD card row is disabled.
        settle(() -> list().getChildCount() > 1 && !list().getChildAt(1).isEnabled());
        // A tap on the disabled row must change nothing; assertSame later confirms the storage is
        // still INTERNAL.
        tap(1);
        back();
        settle(() -> !row("format").isEnabled() && !row("monitoring").isEnabled() && !row("channel").isEnabled());
        // The format, monitoring and channel rows are disabled while recording, while limiter,
        // phantom power and peak hold stay enabled.
        assertTrue(row("limiter").isEnabled() && row("phantom_power").isEnabled() && row("peak_hold").isEnabled());
        tap(list().getPositionForView(row("format")));
        flip(rowSwitch("monitoring"));
        // The condition is never true, so this just lets 1000 ms of events run before checking
        // that the taps on disabled rows had no effect.
        AppHost.runUntil(() -> false, 1000);
        assertTrue(screen() instanceof DeviceSettingsFragment);
        assertTrue(device.monitoring);
        assertSame(RecordStorage.INTERNAL, sent().getRecStorage());

        device.stop();
        settle(() -> row("channel").isEnabled());
        open("channel", ChannelSettingsFragment.class);
        // The first back closes the channel screen back to the list. The second closes the
        // settings container, which must leave the visible monitor and hide the settings icon.
        activity.onBackPressed();
        settle(() -> screen() instanceof DeviceSettingsFragment && row("format") != null);
        activity.onBackPressed();
        settle(() -> activity.getFragmentManager().findFragmentById(R.id.device_settings_fragment) == null);
        Fragment monitor = activity.getFragmentManager().findFragmentById(R.id.content_layout);
        assertTrue(monitor instanceof SingleMonitorFragment && monitor.isVisible());
        assertFalse(activity.findViewById(R.id.setting_activated_icon).isShown());

        View button = activity.findViewById(R.id.setting_button);
        button.performClick();
        settle(() -> screen() instanceof DeviceSettingsFragment);
        // Two quick clicks close the settings and open them again. After 1000 ms the settings
        // screen and its icon must both be showing.
        button.performClick();
        button.performClick();
        AppHost.runUntil(() -> false, 1000);
        settle(() -> screen() instanceof DeviceSettingsFragment && screen().isVisible());
        assertTrue("closed and opened again at once, the settings stay", activity.findViewById(R.id.setting_activated_icon).isShown());
    }
}
