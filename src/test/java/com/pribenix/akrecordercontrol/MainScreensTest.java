package com.pribenix.akrecordercontrol;

import static org.junit.Assert.assertFalse;
import static com.pribenix.akrecordercontrol.AppHost.settle;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pribenix.akrecordercontrol.widget.AbstractWheel;
import com.pribenix.upnp.UpnpServiceController;
import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.service.recordermanagement.model.RecordPeakHold;
import com.pribenix.upnp.service.recordingcontrol.model.RecorderState;

import java.net.InetAddress;

import org.jupnp.UpnpService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.recorder.StandInRecorder;

/** From the launcher: device list, tabs, monitors, toolbar, gain panel, events, network change, exit. */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {
    private Application app;
    private AppHost host;
    private StandInRecorder a, b;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        host = new AppHost(app).start(true);
        a = StandInRecorder.start(app, "Recorder A");
        b = StandInRecorder.start(app, "Recorder B");
        Robolectric.buildActivity(IntroActivity.class).setup();
        main = (MainActivity) host.launchStartedActivity(20000);
        settle(() -> deviceList() != null && deviceList().getCount() == 2);
    }

    @After
    public void tearDown() {
        if (a != null) a.shutdown();
        if (b != null) b.shutdown();
        host.stop();
    }

    private ListView deviceList() {
        return main.findViewById(R.id.popover_device_list_fragment).findViewById(android.R.id.list);
    }

    private String text(View parent, int id) {
        View view = (parent == null) ? null : parent.findViewById(id);
        return (view == null) ? "" : ((TextView) view).getText().toString();
    }

    /** Taps the named recorders in the popover device list, then Confirm. */
    private void pick(String... names) {
        ListView list = deviceList();
        for (String name : names) {
            for (int i = 0; i < list.getCount(); i++) {
                if (name.equals(((UpnpDevice) list.getAdapter().getItem(i)).getFriendlyName())) {
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                }
            }
        }
        settle(() -> true);
        main.findViewById(R.id.confirm_button).performClick();
        settle(() -> main.findViewById(R.id.popover_device_list_fragment).findViewById(android.R.id.list) == null
                && text(main.getWindow().getDecorView(), R.id.state_view).length() > 0);
    }

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    @Test
    public void pickingTwoShowsTabsAndBothMonitors() {
        pick("Recorder A", "Recorder B");
        ListView tabs = main.findViewById(R.id.device_tab_fragment).findViewById(android.R.id.list);
        assertTrue(tabs.getAdapter().isEnabled(0) && tabs.getAdapter().isEnabled(2) && !tabs.getAdapter().isEnabled(3));
        View decor = main.getWindow().getDecorView();
        settle(() -> text(decor, R.id.device_name_view).equals("Recorder A")
                && text(decor, R.id.format_info_view).equals("24bit / 96kHz")
                && text(decor, R.id.state_view).equals(main.getString(R.string.state_ready)));

        tabs.performItemClick(tabs.getAdapter().getView(0, null, tabs), 0, 0);
        settle(() -> text(main.findViewById(R.id.device1), R.id.device_name_view).equals("Recorder A")
                && text(main.findViewById(R.id.device2), R.id.device_name_view).equals("Recorder B"));
        tabs.performItemClick(tabs.getAdapter().getView(2, null, tabs), 2, 2);
        settle(() -> text(main.findViewById(R.id.content_layout), R.id.device_name_view).equals("Recorder B"));
    }

    @Test
    public void toolbarControlsTheRecorderAndTheMonitorFollows() {
        pick("Recorder A");
        View decor = main.getWindow().getDecorView();
        String idleTime = text(decor, R.id.current_time_view);
        click(R.id.rec_button);
        settle(() -> a.controller.state == RecorderState.RECORDING
                && text(decor, R.id.state_view).equals(main.getString(R.string.state_recording)));
        settle(() -> !text(decor, R.id.current_time_view).equals(idleTime));
        settle(() -> main.findViewById(R.id.bookmark_button).isEnabled());
        click(R.id.bookmark_button);
        settle(() -> a.controller.bookmarkCount == 1 && text(decor, R.id.bookmark_count_view).equals("1"));
        click(R.id.divide_button);
        settle(() -> a.controller.track == 2);
        click(R.id.pause_button);
        settle(() -> text(decor, R.id.state_view).equals(main.getString(R.string.state_paused)));
        click(R.id.stop_button);
        settle(() -> a.controller.state == RecorderState.INITIALIZED
                && text(decor, R.id.state_view).equals(main.getString(R.string.state_ready)));

        a.controller.updateRecorderAlertInfo(7, "Battery low");
        settle(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("Battery low"));
    }

    @Test
    public void resetPeakWhenPeakHoldIsManual() {
        pick("Recorder A");
        a.controller.updateRecordPeakHold(RecordPeakHold.MANUAL);
        View reset = main.findViewById(R.id.reset_peak_button);
        settle(() -> reset.getVisibility() == View.VISIBLE && reset.isEnabled());
        reset.performClick();
        settle(() -> a.controller.resetPeakCount == 1);
    }

    @Test
    public void gainWheelAndLinkReachTheRecorder() {
        pick("Recorder A");
        AbstractWheel left = main.findViewById(R.id.left_vol_gain_wheel);
        settle(() -> left.getCurrentItem() == a.controller.volGainL);
        left.setCurrentItem(120, true, true);
        settle(() -> a.controller.volGainL == 120 && a.controller.volGainR == 120);
        click(R.id.vol_gain_link_button);
        settle(() -> !a.controller.volGainLink);
    }

    @Test
    public void aRecorderThatGoesAwayShowsTheDisconnectedDialog() {
        pick("Recorder A");
        a.shutdown();
        a = null;
        settle(() -> main.getFragmentManager().findFragmentByTag("disconnect_dialog") != null);
    }

    @Test
    public void backAsksToExitAndOkStopsTheService() {
        pick("Recorder A");
        main.onBackPressed();
        settle(() -> exitDialogButton() != null);
        exitDialogButton().performClick();
        settle(() -> !((RecorderControlApplication) app).getUpnpServiceFactory().getUpnpServiceController().isUpnpServiceRunning());
        assertFalse(shadowOf(app).getUnboundServiceConnections().isEmpty());
        settle(() -> main.isFinishing());
    }

    @Test
    public void aNetworkChangeRestartsTheUpnpService() throws Exception {
        pick("Recorder A");
        UpnpServiceController upnp = ((RecorderControlApplication) app).getUpnpServiceFactory().getUpnpServiceController();
        UpnpService before = upnp.getUpnpService().get();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.runUntil(() -> false, 4500);
        WifiInfo moved = ShadowWifiInfo.newInstance();
        shadowOf(moved).setInetAddress(InetAddress.getByName("10.231.0.2"));
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(moved);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle(() -> upnp.isUpnpServiceRunning() && upnp.getUpnpService().get() != before
                && ((RecorderControlApplication) app).getRecorderManager().getDiscoveredRecorderCount() == 2);
    }

    private View exitDialogButton() {
        android.app.DialogFragment dialog = (android.app.DialogFragment) main.getFragmentManager()
                .findFragmentByTag(main.getString(R.string.exit_dialog_title));
        return (dialog == null || dialog.getDialog() == null) ? null : dialog.getDialog().findViewById(R.id.positive_button);
    }
}
