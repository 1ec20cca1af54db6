/*
 * Hosts the recorder monitor screens and their overlays: a multi-recorder view for tab 0 and a
 * single-recorder view for other tabs, with a gain panel, a device-list popover and a
 * device-settings panel over the content. It takes shared UPnP and recorder-manager objects from
 * the application and registers itself as their listener. It then reacts to selection and tab
 * changes, recorder alerts and connectivity broadcasts. Connectivity checks and delayed removal of
 * the settings panel both run through a main-looper handler. Exit goes through a confirmation
 * dialog that tears down the services, and the activity finishes when the UPnP service reports it
 * has stopped.
 */
package com.pribenix.akrecordercontrol;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.pribenix.akrecordercontrol.dialog.AlertDialogFragment;
import com.pribenix.akrecordercontrol.fragment.GainSettingsFragment;
import com.pribenix.akrecordercontrol.fragment.MultiMonitorFragment;
import com.pribenix.akrecordercontrol.fragment.PopoverDeviceListFragment;
import com.pribenix.akrecordercontrol.fragment.SingleMonitorFragment;
import com.pribenix.akrecordercontrol.fragment.ToolbarFragment;
import com.pribenix.akrecordercontrol.model.Recorder;
import com.pribenix.akrecordercontrol.model.RecorderAlertInfoHelper;
import com.pribenix.akrecordercontrol.model.RecorderManager;
import com.pribenix.akrecordercontrol.model.RecorderManagerListener;
import com.pribenix.akrecordercontrol.settings.DeviceSettingsTopFragment;
import com.pribenix.akrecordercontrol.utils.NetworkUtils;
import com.pribenix.akrecordercontrol.utils.Utils;
import com.pribenix.upnp.UpnpServiceController;
import com.pribenix.upnp.UpnpServiceFactory;
import com.pribenix.upnp.UpnpServiceListener;
import com.pribenix.upnp.control.UpnpDeviceDiscoveryListener;
import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.utils.LogHelper;

import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

public class MainActivity extends Activity implements UpnpServiceListener, UpnpDeviceDiscoveryListener, RecorderManagerListener, ToolbarFragment.ToolbarFragmentDelegate, PopoverDeviceListFragment.PopoverDeviceListFragmentDelegate, DeviceSettingsTopFragment.DeviceSettingsTopFragmentDelegate, FragmentManager.OnBackStackChangedListener {
    
    private final String TAG = LogHelper.makeLogTag(MainActivity.class);
    
    /**
     * Message codes for ProcessHandler; connectivity checks are delayed so that a burst of
     * broadcasts collapses into one check.
     */
    private final int CHECK_CONNECTIVITY = 0;
    private final int REMOVE_DEVICE_SETTINGS = 1;
    private final int CHECK_CONNECTIVITY_DELAY = 3000;  // 3 seconds
    
    private UpnpServiceFactory mUpnpServiceFactory = null;
    private UpnpServiceController mUpnpServiceController = null;
    private RecorderManager mRecorderManager = null;
    private SingleMonitorFragment mSingleMonitorFragment = null;
    private MultiMonitorFragment mMultiMonitorFragment = null;
    private GainSettingsFragment mGainSettingsFragment = null;
    private ToolbarFragment mToolbarFragment = null;
    
    /**
     * True while the device-settings panel is meant to be visible; it decides whether the gain
     * panel may show and how Back and the toolbar toggle behave.
     */
    private boolean mShowDeviceSettings = false;
    
    private ProcessHandler mHandler = null;
    /**
     * Network type and local IP seen at the last check; -1 means there is no baseline yet, so the
     * next check while the service runs only records the values instead of restarting.
     */
    private int mNetworkType = -1;
    private String mIpAddress = null;
    /**
     * Set between onResume and onPause; callbacks use it to skip dialogs, toasts and fragment
     * switches while the activity is not in the foreground.
     */
    private boolean mResumed = false;
    /**
     * Set once exit is confirmed; it guards the dialog buttons against a second teardown and lets
     * didStopUpnpService finish the activity.
     */
    private boolean mExit = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.v(TAG, "##### onCreate MainActivity #####");
        
        setContentView(R.layout.activity_main);
        
        FragmentManager fm = getFragmentManager();

        mGainSettingsFragment = (GainSettingsFragment) fm.findFragmentById(R.id.gain_settings_fragment);
        
        mToolbarFragment = (ToolbarFragment) fm.findFragmentById(R.id.toolbar_fragment);
        if (mToolbarFragment != null) mToolbarFragment.setDelegate(this);
        
        // Must run before the recorder-manager check below, because mRecorderManager is assigned
        // inside it.
        initializeService();
        
        mHandler = new ProcessHandler(getMainLooper());
        
        if (savedInstanceState != null) {
            mSingleMonitorFragment = SingleMonitorFragment.newInstance();

            fm.beginTransaction().replace(R.id.content_layout, mSingleMonitorFragment).commit();
        }
        else {
            LogHelper.e(TAG, "savedInstanceState is not null - " + (savedInstanceState + ""));
        }
        
        // With no recorder selected the device list opens at once, without animation, so the user
        // starts by picking a device.
        if (mRecorderManager.getSelectedRecorderCount() <= 0) {
            showPopoverDeviceList(false);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        LogHelper.v(TAG, "##### onResume MainActivity #####");
        
        setKeepScreenOn(true);
        
        if (mRecorderManager != null) {
            FragmentManager fm = getFragmentManager();
            
            Recorder[] recorders = mRecorderManager.getSelectedRecorders();
            // Returning to the foreground with nothing selected and no device list open means the
            // recorders were lost in the meantime, so the disconnect notice is shown here;
            // onChangeSelectedRecorders skips it while paused.
            if (recorders == null || recorders.length <= 0) {
                Fragment fragment = fm.findFragmentById(R.id.popover_device_list_fragment);
                if (fragment == null) {
                    showDisconnectDialog();
                }
            }
            
            // Tab switches are ignored while paused, so the single-monitor view is reapplied here
            // for a non-zero tab.
            if (mRecorderManager.getCurrentTabIndex() != 0) {
                showSingleMonitor(false);
            }
        }

        mResumed = true;
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        LogHelper.v(TAG, "##### onPause MainActivity #####");
        
        setKeepScreenOn(false);
        
        mResumed = false;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogHelper.v(TAG, "##### onDestroy MainActivity #####");
        // Ends the whole app process, including the application-held UPnP and recorder objects,
        // once this activity is destroyed.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }
    
    // PopoverDeviceListFragmentDelegate
    @Override
    public void onFinishPopoverDeviceListFragment() {
        hidePopoverDeviceList(false);
    }
    
    // DeviceSettingsTopFragmentDelegate
    @Override
    public void onFinishDeviceSettingsTopFragment() {
        hideDeviceSettings(true);
    }

    // ToolbarFragmentDelegate
    @Override
    public void toggleMenu() {
        LogHelper.d(TAG, "##### toggleMenu #####");
        
        FragmentManager fm = getFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.popover_device_list_fragment);
        // The toggle closes the popover only while at least one recorder is selected, so the user
        // cannot dismiss it with nothing to monitor.
        if (fragment == null) {
            showPopoverDeviceList(true);
        }
        else {
            if (mRecorderManager != null && mRecorderManager.getSelectedRecorderCount() > 0) {
                hidePopoverDeviceList(fragment, true);
            }
        }
    }
    
    @Override
    public void toggleDeviceSettings() {
        LogHelper.d(TAG, "##### toggleDeviceSettings #####");
        
        if (mShowDeviceSettings) {
            hideDeviceSettings(true);
        } else {
            showDeviceSettings(true);
        }
    }
    
    @Override
    public void hideDeviceSettings() {
        LogHelper.d(TAG, "##### hideDeviceSettings #####");
        
        if (mShowDeviceSettings) {
            hideDeviceSettings(true);
        }
    }
    
    @Override
    public void hideAll() {
        LogHelper.d(TAG, "##### hideAll #####");
        
        hidePopoverDeviceList(true);
        hideDeviceSettings(true);
    }
    
    // UpnpServiceListener
    @Override
    public void willStartUpnpService() {
    }

    @Override
    public void didStartUpnpService() {
    }

    @Override
    public void willStopUpnpService() {
    }

    @Override
    public void didStopUpnpService() {
        // Finishes only after a confirmed exit; other stops, such as the restart in
        // checkConnectivity, leave the activity open.
        if (mExit) {
            finish();
        }
    }

    // UpnpDeviceDiscoveryListener
    @Override
    public void onAddDevice(UpnpDevice device) {
    }

    @Override
    public void onRemoveDevice(UpnpDevice device) {
    }

    @Override
    public void onChangeSelectedDevices(UpnpDevice[] selectedDevices) {
    }
    
    // RecorderManagerListener
    @Override
    public void onChangeSelectedRecorders(Recorder[] selectedRecorders) {
        // Each newly selected recorder gets the alert observer so that its alerts show as toasts.
        // An empty selection instead triggers the disconnect notice, but only in the foreground.
        if (selectedRecorders != null && selectedRecorders.length > 0) {
            for (Recorder recorder : selectedRecorders) {
                recorder.addRecorderAlertInfoObserver(mRecorderAlertInfoObserver);
            }
        }
        else {
            if (mResumed) {
                showDisconnectDialog();
            }
        }
    }
    
    @Override
    public void onChangeTabIndex(int prevIndex, Recorder prevRecorder, int currentIndex, Recorder currentRecorder) {
        if (mResumed) {
            // Tab 0 is the multi-recorder view, where device settings are closed; any other index
            // shows a single recorder. The work is posted to the UI thread because fragment
            // transactions must run there.
            if (currentIndex == 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMultiMonitor(false);
                        hideDeviceSettings(true);
                    }
                });
            }
            else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showSingleMonitor(false);
                    }
                });
            }
        }
    }
    
    @Override
    public void onChangeCurrentRecorders(Recorder[] currentRecorders) {
    }
    
    @Override
    public void onBackPressed() {
        FragmentManager fm = getFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.popover_device_list_fragment);
        // Back works in this order: close the device list if a device is selected, otherwise step
        // back within an open settings panel, otherwise ask to exit. If the list is open and no
        // device is selected, Back falls through to the exit dialog.
        if (fragment != null) {
            if (mRecorderManager != null) {
                UpnpDevice[] selectedDevices = mRecorderManager.getSelectedDevices();
                if (selectedDevices != null && selectedDevices.length > 0) {
                    hidePopoverDeviceList(true);
                    
                    return;
                }
            }
        }
        else {
            if (mShowDeviceSettings) {
                DeviceSettingsTopFragment topFragment = (DeviceSettingsTopFragment) fm.findFragmentById(R.id.device_settings_fragment);
                if (topFragment != null) {
                    topFragment.popBackSettingsFragment();
                }
                
                return;
            }
        }
        
        exit();
    }
    
    @Override
    public void onBackStackChanged() {
        Fragment detailFragment = getFragmentManager().findFragmentById(R.id.device_settings_fragment);
        if (detailFragment != null) {
            LogHelper.e(TAG, "onBackStackChanged", String.format(Locale.US, "Changed - %s", detailFragment.getClass().getSimpleName()));
        }
    }
    
    private void initializeService() {
        mUpnpServiceFactory = RecorderControlApplication.getInstance().getUpnpServiceFactory();
        mUpnpServiceController = mUpnpServiceFactory.getUpnpServiceController();
        mUpnpServiceController.addListener(this);
        
        mRecorderManager = RecorderControlApplication.getInstance().getRecorderManager();
        // Resumes the shared manager, which finalizeService pauses again on exit.
        mRecorderManager.resume();
        mRecorderManager.addRecorderDiscoveryListener(this);
        mRecorderManager.addRecorderManagerListener(this);
        
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mConnectivityReceiver, filter);
    }
    
    private void finalizeService() {
        unregisterReceiver(mConnectivityReceiver);
        // Pending handler messages are dropped so that no check or removal runs against services
        // being shut down.
        mHandler.removeMessages(CHECK_CONNECTIVITY);
        mHandler.removeMessages(REMOVE_DEVICE_SETTINGS);

        if (mRecorderManager != null) {
            mRecorderManager.removeRecorderDiscoveryListener(this);
            mRecorderManager.removeRecorderManagerListener(this);
            mRecorderManager.pause();
        }
        
        if (mUpnpServiceController != null) {
            mUpnpServiceController.stopUpnpService();
        }
    }
    
    private void showSingleMonitor(boolean animate) {
        // Acts only when the single view is absent or detached, so repeated calls while it is
        // showing do nothing. Detaching rather than removing the multi view keeps that fragment
        // instance for reuse by showMultiMonitor.
        if (mSingleMonitorFragment == null || mSingleMonitorFragment.isDetached()) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction tr = fm.beginTransaction();
            
            if (mMultiMonitorFragment != null) {
                tr.detach(mMultiMonitorFragment);
            }
            
            if (mSingleMonitorFragment == null) {
                mSingleMonitorFragment = SingleMonitorFragment.newInstance();
                tr.add(R.id.content_layout, mSingleMonitorFragment);
            }
            else {
                tr.attach(mSingleMonitorFragment);
            }
            
            tr.commit();
            
            // The gain panel stays hidden while device settings cover it; hideDeviceSettings
            // brings it back later.
            if (!mShowDeviceSettings) {
                showGainSettings(animate);
            }
        }
    }
    
    private void showMultiMonitor(boolean animate) {
        if (mMultiMonitorFragment == null || mMultiMonitorFragment.isDetached()) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction tr = fm.beginTransaction();
            
            if (mSingleMonitorFragment != null) {
                tr.detach(mSingleMonitorFragment);
            }
            
            if (mMultiMonitorFragment == null) {
                mMultiMonitorFragment = MultiMonitorFragment.newInstance();
                tr.add(R.id.content_layout, mMultiMonitorFragment);
            }
            else {
                tr.attach(mMultiMonitorFragment);
            }
            
            tr.commit();
            
            // The gain panel is hidden in the multi view and shown again only when the single view
            // returns.
            hideGainSettings(animate);
        }
    }
    
    private void showPopoverDeviceList(boolean animate) {
        FragmentManager fm = getFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.popover_device_list_fragment);
        if (fragment == null) {
            LogHelper.d(TAG, "##### showPopoverDeviceList #####");
            
            FragmentTransaction tr = fm.beginTransaction();
            tr.add(R.id.popover_device_list_fragment, PopoverDeviceListFragment.newInstance(this, animate));
            tr.commit();
        }
    }
    
    private void hidePopoverDeviceList(boolean animate) {
        FragmentManager fm = getFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.popover_device_list_fragment);
        if (fragment != null) {
            hidePopoverDeviceList(fragment, animate);
        }
    }
    
    private void hidePopoverDeviceList(Fragment fragment, boolean animate) {
        if (fragment != null) {
            LogHelper.d(TAG, "##### hidePopoverDeviceList #####");
            
            // With animation the fragment runs its own hide; its finish callback,
            // onFinishPopoverDeviceListFragment, then removes it here without animation.
            if (animate && (fragment instanceof PopoverDeviceListFragment)) {
                ((PopoverDeviceListFragment) fragment).hidePopup();
            } else {
                FragmentManager fm = getFragmentManager();
                FragmentTransaction tr = fm.beginTransaction();
                tr.remove(fragment);
                tr.commit();
            }
        }
    }
    
    private void showDeviceSettings(boolean animate) {
        FragmentManager fm = getFragmentManager();
        // Flushing pending transactions first lets the lookup below see a hide or removal that was
        // committed but not yet executed.
        fm.executePendingTransactions();
        
        Fragment fragment = fm.findFragmentById(R.id.device_settings_fragment);
        // A hidden panel still waiting for delayed removal is also replaced. Cancelling that
        // removal message keeps it from deleting the new panel.
        if (fragment == null || fragment.isHidden()) {
            mHandler.removeMessages(REMOVE_DEVICE_SETTINGS);
            FragmentTransaction tr = fm.beginTransaction();
            if (animate) {
                tr.setCustomAnimations(R.animator.slide_in_up, R.animator.slide_out_down, R.animator.slide_in_up, R.animator.slide_out_down);
            }
            tr.replace(R.id.device_settings_fragment, DeviceSettingsTopFragment.newInstance(this));
            tr.commit();
            
            hideGainSettings(false);
            
            mToolbarFragment.setDeviceSettingsActivated(true);
            
            mShowDeviceSettings = true;
        }
    }
    
    private void hideDeviceSettings(boolean animate) {
        FragmentManager fm = getFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.device_settings_fragment);
        if (fragment != null) {
            hideDeviceSettings(fragment, animate);
        }
    }
    
    private void hideDeviceSettings(Fragment fragment, boolean animate) {
        // Requiring an added, visible fragment makes repeated hides do nothing, so the removal
        // message is posted once per hide.
        if (fragment != null && fragment.isAdded() && !fragment.isHidden()) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction tr = fm.beginTransaction();
            if (animate) {
                tr.setCustomAnimations(R.animator.slide_in_up, R.animator.slide_out_down, R.animator.slide_in_up, R.animator.slide_out_down);
            }
            tr.hide(fragment);
            tr.commit();
            
            // The gain panel returns only on a single-recorder tab.
            if (mRecorderManager != null && mRecorderManager.getCurrentTabIndex() != 0) {
                showGainSettings(false);
            }
            
            mShowDeviceSettings = false;
            
            // Remove the hidden fragment once the hide animation has finished
            mHandler.sendEmptyMessageDelayed(REMOVE_DEVICE_SETTINGS, getResources().getInteger(android.R.integer.config_mediumAnimTime));
        }
    }
    
    private void removeDeviceSettings() {
        FragmentManager fm = getFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.device_settings_fragment);
        if (fragment != null) {
            FragmentTransaction tr = fm.beginTransaction();
            tr.remove(fragment);
            tr.commit();
            
            // The toolbar's settings state is cleared only on removal, after the hide animation,
            // not when hiding starts.
            mToolbarFragment.setDeviceSettingsActivated(false);
        }
    }
    
    private void showGainSettings(boolean animate) {
        if (mGainSettingsFragment != null) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction tr = fm.beginTransaction();
            if (animate) {
                tr.setCustomAnimations(R.animator.slide_in_up, R.animator.slide_out_down, R.animator.slide_in_up, R.animator.slide_out_down);
            }
            tr.show(mGainSettingsFragment);
            tr.commit();
        }
    }
    
    private void hideGainSettings(boolean animate) {
        if (mGainSettingsFragment != null) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction tr = fm.beginTransaction();
            if (animate) {
                tr.setCustomAnimations(R.animator.slide_in_up, R.animator.slide_out_down, R.animator.slide_in_up, R.animator.slide_out_down);
            }
            tr.hide(mGainSettingsFragment);
            tr.commit();
        }
    }

    private Observer mRecorderAlertInfoObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            // Alerts that arrive while paused are dropped, not queued.
            if (!mResumed)  return;
            
            if (data != null && (data instanceof Recorder)) {
                final Recorder recorder = (Recorder) data;
                final RecorderAlertInfoHelper.RecorderAlertInfo recorderAlertInfo = recorder.getRecorderAlertInfo();
                if (recorderAlertInfo != null) {
                    final int code = recorderAlertInfo.getCode();
                    final String message = recorderAlertInfo.getMessage();
                    // Code 0 or an empty message means there is no alert. For code 5 and message M
                    // on a device named D, the toast reads "D", a newline, then "M (code: 5)".
                    if (code != 0 && message != null && !message.isEmpty()) {
                        final String toastMessage = String.format(Locale.US, "%s\n%s (code: %d)", Utils.getDeviceName(MainActivity.this, recorder.getDevice()), message, code);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MainActivity.this, toastMessage, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            }
        }
    };
    
    private BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            
            LogHelper.v(TAG, String.format(Locale.US, "##### Received %s #####", action));
            
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                checkConnectivityDelayed();
            }
        }
    };
    
    /**
     * Each broadcast cancels the pending check and posts it again, so several broadcasts within 3
     * seconds yield a single check 3 seconds after the last one.
     */
    private void checkConnectivityDelayed() {
        mHandler.removeMessages(CHECK_CONNECTIVITY);
        mHandler.sendEmptyMessageDelayed(CHECK_CONNECTIVITY, CHECK_CONNECTIVITY_DELAY);
    }
    
    private void checkConnectivity() {
        if (mUpnpServiceController == null) {
            return;
        }

        NetworkInfo networkInfo = NetworkUtils.getConnectedNetworkInfo(this);
        if (networkInfo != null) {
            int networkType = networkInfo.getType();
            String ipAddress = null;
            try {
                ipAddress = NetworkUtils.getLocalIPAddress(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            // Example: the service is running on Wi-Fi with address A and there is no baseline, so
            // A is stored and nothing restarts. A later check with the same type and A is ignored.
            // With address B the service is stopped, B is stored and the service is started again.
            // Mobile networks are compared by type only.
            if (mUpnpServiceController.isUpnpServiceRunning()) {
                if (networkType == ConnectivityManager.TYPE_MOBILE || ipAddress != null) {
                    if (mNetworkType == -1) {
                        mNetworkType = networkType;
                        mIpAddress = ipAddress;
                        return;
                    }
                    
                    if (mNetworkType == networkType
                            && (networkType == ConnectivityManager.TYPE_MOBILE || (mIpAddress != null && mIpAddress.equals(ipAddress)))) {
                        LogHelper.e(TAG, "checkConnectivity", "Network is not changed... Ignore event.");
                        mIpAddress = ipAddress;
                        return;
                    }
                    
                    LogHelper.e(TAG, "checkConnectivity", "IP address is changed!!");
                }
                
                LogHelper.e(TAG, "checkConnectivity", "Network info is changed!! Restart UPnP Service!");
                mUpnpServiceController.stopUpnpService();
            }
            
            mNetworkType = networkType;
            mIpAddress = ipAddress;

            // The service starts only on a usable network: a mobile one, or another type that has
            // a local IP. This also starts it on the first check when it was not running.
            if (networkType == ConnectivityManager.TYPE_MOBILE || ipAddress != null) {
                mUpnpServiceController.startUpnpService();
            }
        }
        else {
            // With no connection the service is stopped and the baseline is cleared, so the next
            // connection counts as new.
            if (mUpnpServiceController.isUpnpServiceRunning()) {
                LogHelper.e(TAG, "checkConnectivity", "NETWORK IS NOT CONNECTED!! Stop UPnP Service!");
                mUpnpServiceController.stopUpnpService();
                
                mNetworkType = -1;
                mIpAddress = null;
            }
        }
    }
    
    private void setKeepScreenOn(boolean enable) {
        if (enable) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
    
    private void showDisconnectDialog() {
        FragmentManager fm = getFragmentManager();
        // The tag lookup keeps a second disconnect dialog from stacking on one already shown.
        if (fm.findFragmentByTag("disconnect_dialog") == null) {
            String title = getResources().getString(R.string.app_name);
            String message = getResources().getString(R.string.recorder_disconnected);
            String ok = getResources().getString(android.R.string.ok);

            final AlertDialogFragment dialog = AlertDialogFragment.newInstance(title, message, ok);
            dialog.setPositiveButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mRecorderManager != null) {
                        // The list reopens only if the selection is still empty when OK is
                        // pressed, since a recorder may have been chosen in the meantime.
                        if (mRecorderManager.getSelectedRecorderCount() <= 0) {
                            showPopoverDeviceList(true);
                        }
                    }
                    
                    dialog.dismiss();
                }
            });
            dialog.show(getFragmentManager(), "disconnect_dialog");
        }
    }
    
    private void exit() {
        String title = getResources().getString(R.string.exit_dialog_title);
        String message = getResources().getString(R.string.exit_dialog_message);
        String ok = getResources().getString(android.R.string.ok);
        String cancel = getResources().getString(android.R.string.cancel);

        final AlertDialogFragment dialog = AlertDialogFragment.newInstance(title, message, ok, cancel);
        dialog.setPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Teardown runs at most once; closing the activity is left to didStopUpnpService,
                // once the service reports it has stopped.
                if (!mExit) {
                    finalizeService();
                    mExit = true;
                }
            }
        });
        dialog.setNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Once exit is under way, Cancel no longer dismisses the dialog.
                if (!mExit) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show(getFragmentManager(), title);
    }
    
    private class ProcessHandler extends Handler {

        public ProcessHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage (Message msg) {
            // Runs on the main looper, so both tasks touch fragments and services on the UI
            // thread.
            switch (msg.what) {
            case CHECK_CONNECTIVITY:
                checkConnectivity();
                break;
            case REMOVE_DEVICE_SETTINGS:
                removeDeviceSettings();
                break;
            }
        }
    }
}
