/*
 * Runs a welcome screen that checks the network, starts the UPnP service, searches for a recorder
 * and notifies a delegate once one is found. onResume resets the views and runs ConnectivityTask,
 * whose result either starts the UPnP service, starts discovery directly or shows a Wi-Fi error.
 * Discovery registers this fragment as a listener, refreshes the device controller and shows a
 * spinning search icon. A found device schedules FINISH one second later, and a ten-second
 * STOP_SEARCH message ends the search and shows a refresh button. The first status slides the logo
 * up and reveals its icon after the move; later statuses swap icons in place.
 */
package com.pribenix.akrecordercontrol.fragment;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribenix.akrecordercontrol.R;
import com.pribenix.akrecordercontrol.RecorderControlApplication;
import com.pribenix.akrecordercontrol.utils.NetworkUtils;
import com.pribenix.akrecordercontrol.widget.RoundSymbol;
import com.pribenix.upnp.UpnpServiceController;
import com.pribenix.upnp.UpnpServiceFactory;
import com.pribenix.upnp.UpnpServiceListener;
import com.pribenix.upnp.control.UpnpDeviceController;
import com.pribenix.upnp.control.UpnpDeviceDiscovery;
import com.pribenix.upnp.control.UpnpDeviceDiscoveryListener;
import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.utils.LogHelper;
import com.pribenix.upnp.utils.SystemUtils;

import java.util.Locale;

public class WelcomeFragment extends Fragment implements
    UpnpServiceListener,
    UpnpDeviceDiscoveryListener,
    View.OnClickListener {

  private final String TAG = LogHelper.makeLogTag(WelcomeFragment.class);
  
  /**
   * Called once a recorder was found and the finish delay has run out; finish() calls it only
   * while the fragment is resumed.
   */
  public interface WelcomeFragmentDelegate {
    void onFinishWelcomeFragment();    
  }  
  
  /**
   * Message codes for ProcessHandler; removeMessages picks pending messages by these values, so
   * they must stay distinct.
   */
  private final int FINISH = 0;
  private final int STOP_SEARCH = 1;
  
  /**
   * Milliseconds: FINISH runs 1000 ms after a device is found, and STOP_SEARCH ends the search
   * 10000 ms after the search animation starts.
   */
  private final int FINISH_DELAY = 1000;
  private final int STOP_SEARCH_DELAY = 10000;
  
  private final int LOGO_ANIMATION_DURATION = 1000;
  private final int SEARCH_ANIMATION_DURATION = 2000;
  private final int FADE_IN_DURATION = 1000;
  
  /**
   * The search circle grows from its own size to 1.3125 times that size, scaled about its centre.
   */
  private final float MAX_SEARCH_ICON_SCALING_FACTOR = 1.3125f;
  /**
   * Connectivity checks are one second apart, so the check takes about three seconds in total.
   */
  private final int NETWORK_CHECK_COUNT = 3;
  
  /**
   * False makes the circle's grow animation repeat forever; true chains the grow and shrink
   * animations so they alternate.
   */
  private boolean ANIMATION_TEST = false;

  /**
   * All four are taken from the application's factory in onActivityCreated and stay null if that
   * factory is null.
   */
  private UpnpServiceFactory mUpnpServiceFactory = null;
  private UpnpServiceController mUpnpServiceController = null;
  private UpnpDeviceController mUpnpDeviceController = null;
  private UpnpDeviceDiscovery mRecorderDiscovery = null;
  
  private WelcomeFragmentDelegate mDelegate = null;
  /**
   * Built on the main looper so that delayed messages run on the UI thread; stopSearchAnimation
   * uses it without a null check, so it must exist before onResume calls initView.
   */
  private ProcessHandler mProcessHandler = null;
  
  private ImageView mLogoView = null;
  private ImageView mWifiIcon = null;
  private ImageView mSearchIcon = null;
  private ImageView mRefreshButton = null;
  private RoundSymbol mSearchIconCircle = null;
  private TextView mInfoView = null;
  private TextView mStateView = null;
  private TextView mVersionView = null;
  
  /**
   * Set by finish() and never reset; once true, onPause leaves the UPnP service running.
   */
  private boolean mFinished = false;
  
  public static WelcomeFragment newInstance(WelcomeFragmentDelegate delegate) {
    WelcomeFragment fragment = new WelcomeFragment();
    fragment.setDelegate(delegate);
    return fragment;
  }
  
  public WelcomeFragment() {
  }
  
  /**
   * finish() does nothing while the delegate is null.
   */
  public void setDelegate(WelcomeFragmentDelegate delegate) {
    mDelegate = delegate;
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    LogHelper.d(TAG, "onCreateView", "Infalte WelcomeFragment");
    return inflater.inflate(R.layout.welcome_fragment, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    LogHelper.d(TAG, "onViewCreated", "WelcomeFragment is created");
    
    // Setup view
    mLogoView = (ImageView)view.findViewById(R.id.logo_view);
    
    mWifiIcon = (ImageView)view.findViewById(R.id.wifi_icon);
    mSearchIcon = (ImageView)view.findViewById(R.id.search_icon);
    // The refresh button is looked up as an ImageButton but kept in an ImageView field; only
    // visibility, animation and click handling are used.
    mRefreshButton = (ImageButton)view.findViewById(R.id.refresh_button);
    mSearchIconCircle = (RoundSymbol)view.findViewById(R.id.search_icon_circle);
    
    mInfoView = (TextView)view.findViewById(R.id.info_view);
    mStateView = (TextView)view.findViewById(R.id.state_view);
    mVersionView = (TextView)view.findViewById(R.id.version_view);
  }
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    LogHelper.d(TAG, "onActivityCreated", "IntroActivity is created");
  
    // Setup view
    if (mRefreshButton != null) {
      mRefreshButton.setOnClickListener(this);
    }
    
    if (mSearchIconCircle != null) { 
      mSearchIconCircle.setColor(0xFF401A1E);
    }
    
    if (mVersionView != null) {
      // Fills the app_version format string with the version name, using Locale.US.
      mVersionView.setText(
          String.format(Locale.US, 
              getResources().getString(R.string.app_version), 
              SystemUtils.getAppVersionName(getActivity())));
    }
    
    // Setup UPnP Service
    mUpnpServiceFactory = RecorderControlApplication.getInstance().getUpnpServiceFactory();
    if (mUpnpServiceFactory != null) {
      mUpnpServiceController = mUpnpServiceFactory.getUpnpServiceController();
      mUpnpDeviceController = mUpnpServiceFactory.getUpnpDeviceController();
      mRecorderDiscovery = mUpnpServiceFactory.getRecorderDiscovery();
      
      if (mUpnpServiceController != null) {
        // Registering here lets didStartUpnpService begin discovery after the service that
        // ConnectivityTask started comes up; onDestroy removes the listener.
        mUpnpServiceController.addListener(this);
      }
    }
    
    // Setup internal process handler
    mProcessHandler = new ProcessHandler(Looper.getMainLooper());
  }
  
  @Override
  public void onStart() {
    super.onStart();
    LogHelper.d(TAG, "onStart", "Start WelcomeFragment");
  }
  
  @Override
  public void onResume() {
    super.onResume();
    LogHelper.d(TAG, "onResume", "Resume WelcomeFragment");
    
    // initialize
    initView();
    
    // start connectivity checker
    ConnectivityTask connectTask = new ConnectivityTask();
    // The check runs off the UI thread; onPostExecute acts on the result on the UI thread.
    connectTask.execute();
  }
  
  @Override
  public void onPause() {
    super.onPause();
    LogHelper.d(TAG, "onPause", "Pause WelcomeFragment");
        
    // After finish() the service is left running; otherwise it is stopped. Pending FINISH messages
    // are not removed here, but finish() ignores them while paused.
    if (!mFinished) {
      // stop UPnP service
      if (mUpnpServiceController != null && mUpnpServiceController.isUpnpServiceRunning()) {
        mUpnpServiceController.stopUpnpService();
      }
    }
    // Detaching the listener and stopping the animation also drops any pending STOP_SEARCH
    // message.
    stopDiscovery();
    stopSearchAnimation();
  }
  
  @Override
  public void onStop() {
    super.onStop();
    LogHelper.d(TAG, "onStop", "Stop WelcomeFragment");
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
    LogHelper.d(TAG, "onDestroy", "Destroyed WelcomeFragment");
    
    if (mUpnpServiceController != null) {
      mUpnpServiceController.removeListener(this);
    }
  }
  
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.refresh_button:
        // If the discovery list already has devices, this schedules finish instead of searching
        // again.
        startDiscovery();
        break;
      default:
        break;
    }
  }
  
  @Override
  public void willStartUpnpService() {
    LogHelper.d(TAG, "willStartUpnpService", "UPnP service will start");
  }
  
  @Override
  public void didStartUpnpService() {
    LogHelper.d(TAG, "didStartUpnpService", "UPnP service started");
    // Discovery begins only while resumed; a later resume reruns ConnectivityTask, which starts
    // discovery directly if the service is running.
    if (isResumed()) {
      startDiscovery();
    }
  }
  
  @Override
  public void willStopUpnpService() {
    LogHelper.d(TAG, "willStopUpnpService", "UPnP service will stop");
  }
  
  @Override
  public void didStopUpnpService() {
    LogHelper.d(TAG, "didStopUpnpService", "UPnP service stopped");
  }

  @Override
  public void onAddDevice(UpnpDevice device) {
    LogHelper.d(TAG, "onAddDevice", "Added Recorder (" + device.toString() + ")");
    // Every added device calls finishDelayed, which drops the pending FINISH first. Two devices
    // found 500 ms apart therefore finish 1000 ms after the second one.
    if (isResumed()) {
      finishDelayed();
    }
  }
  
  @Override
  public void onRemoveDevice(UpnpDevice device) {
    LogHelper.d(TAG, "onRemoveDevice", "Removed Recorder (" + device.toString() + ")");
    // FINISH is cancelled only when the discovery list is empty; removing one of several devices
    // keeps it pending.
    if (mRecorderDiscovery != null && mRecorderDiscovery.getDeviceList().size() <= 0) {
      // If all recorders are removed, cancel the pending finish
      mProcessHandler.removeMessages(FINISH);
    }
  }
  
  @Override
  public void onChangeSelectedDevices(UpnpDevice[] device) {
  }
  
  /**
   * Clearing the logo's animation removes its slide, so isLogoMoved turns false and the next
   * status slides the logo up again.
   */
  private void initView() {
    stopSearchAnimation();
    if (mLogoView != null) {
      mLogoView.clearAnimation();
    }
    
    if (mWifiIcon != null) {
      mWifiIcon.setVisibility(View.GONE);
    }
    if (mSearchIcon != null) {
      mSearchIcon.setVisibility(View.GONE);
    }
    if (mSearchIconCircle != null) {
      mSearchIconCircle.setVisibility(View.GONE);
    }
    if (mRefreshButton != null) {
      mRefreshButton.setVisibility(View.GONE);
    }
    
    if (mInfoView != null) {
      mInfoView.setVisibility(View.VISIBLE);
    }
    if (mStateView != null) {
      mStateView.setVisibility(View.GONE);
    }
  }
  
  private void startDiscovery() {
    if (mRecorderDiscovery != null) {
      // Devices that are already known skip the search entirely.
      if (mRecorderDiscovery.getDeviceList().size() > 0) {
        finishDelayed();
      } else {
        mRecorderDiscovery.addDeviceDiscoveryListener(this);
        if (mUpnpDeviceController != null) {
          mUpnpDeviceController.refresh();
        }
        
        showSearchIcon();
      }
    }
  }
  
  private void stopDiscovery() {
    if (mRecorderDiscovery != null) {
      // After this, newly found devices no longer trigger finish, though a FINISH already queued
      // still runs.
      mRecorderDiscovery.removeDeviceDiscoveryListener(this);
    }
  }
  
  private void showConnectivityError() {
    if (isResumed()) {
      // If the logo has already moved, the icons are swapped at once; otherwise the Wi-Fi icon
      // fades in only after the logo slide ends.
      if (isLogoMoved()) {
        stopSearchAnimation();
        if (mSearchIcon != null) {
          mSearchIcon.setVisibility(View.GONE);
        }
        if (mSearchIconCircle != null) {
          mSearchIconCircle.setVisibility(View.GONE);
        }
        if (mRefreshButton != null) {
          mRefreshButton.setVisibility(View.GONE);
        }
        
        if (mWifiIcon != null) {
          mWifiIcon.setVisibility(View.VISIBLE);
        }
        
        showStateView(R.string.check_wifi_connection);
      } else {
        moveLogoWithAnimation(new Runnable() {
          @Override
          public void run() {
            if (mWifiIcon != null) {
              mWifiIcon.setVisibility(View.VISIBLE);
              
              AlphaAnimation animation = new AlphaAnimation(0, 1);
              animation.setDuration(FADE_IN_DURATION);
              mWifiIcon.startAnimation(animation);
            }
            
            showStateView(R.string.check_wifi_connection);
          }
        });
      }
    }
  }
  
  private void showSearchIcon() {
    if (isResumed()) {
      // Same two paths as showConnectivityError: an immediate swap, or a fade-in after the logo
      // slide, with rotation starting when the fade ends.
      if (isLogoMoved()) {
        if (mWifiIcon != null) {
          mWifiIcon.setVisibility(View.GONE);
        }
        if (mRefreshButton != null) {
          mRefreshButton.setVisibility(View.GONE);
        }
        
        if (mSearchIcon != null) {
          mSearchIcon.setVisibility(View.VISIBLE);
          if (mSearchIconCircle != null) {
            mSearchIconCircle.setVisibility(View.VISIBLE);
          }

          // start animation of search icon and search circle
          startSearchAnimation();
        }
        
        showStateView(R.string.searching_recorder);
      } else {
        moveLogoWithAnimation(new Runnable() {
          @Override
          public void run() {
            if (mSearchIcon != null) {
              mSearchIcon.setVisibility(View.VISIBLE);
  
              AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
              alphaAnim.setDuration(FADE_IN_DURATION);
              alphaAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}
                @Override
                public void onAnimationRepeat(Animation animation) {}
                
                @Override
                public void onAnimationEnd(Animation animation) {
                  // Clear the fade-in animation
                  mSearchIcon.setAnimation(null);
                  mSearchIconCircle.setAnimation(null);
  
                  // start animation of search icon and search circle after fade-in animation
                  startSearchAnimation();
                }
              });
              
              mSearchIcon.startAnimation(alphaAnim);
              if (mSearchIconCircle != null) {
                mSearchIconCircle.setVisibility(View.VISIBLE);
                // The circle gets the same fade-in object, so it fades in alongside the icon.
                mSearchIconCircle.setAnimation(alphaAnim);
              }
            }
            
            showStateView(R.string.searching_recorder);
          }
        });
      }
    }
  }
  
  private void startSearchAnimation() {
    if (isResumed()) {
      // The existing rotation is kept if one is attached, so repeated calls don't restart it; a
      // rotation is one full turn every 2000 ms, linear and endless, about the icon's centre.
      if (mSearchIcon != null && mSearchIcon.getAnimation() == null) {
        RotateAnimation rotateAnim = new RotateAnimation(
            0, 360, 
            Animation.RELATIVE_TO_SELF, 0.5f, 
            Animation.RELATIVE_TO_SELF, 0.5f);
        
        rotateAnim.setInterpolator(new LinearInterpolator());
        rotateAnim.setRepeatCount(RotateAnimation.INFINITE);
        rotateAnim.setDuration(SEARCH_ANIMATION_DURATION);
        mSearchIcon.startAnimation(rotateAnim);
      }
  
      startSearchCircleAnimation1();
      
      // Post message to stop searching
      mProcessHandler.removeMessages(STOP_SEARCH);
      mProcessHandler.sendEmptyMessageDelayed(STOP_SEARCH, STOP_SEARCH_DELAY);
    }
  }
  
  private void startSearchCircleAnimation1() {
    // Grows the circle from 1.0 to 1.3125 over 2000 ms; when repeating, each cycle restarts from
    // 1.0.
    if (isResumed() && mSearchIconCircle != null && mSearchIconCircle.getAnimation() == null) {
      ScaleAnimation scaleAnim = new ScaleAnimation(
          1.0f, MAX_SEARCH_ICON_SCALING_FACTOR,
          1.0f, MAX_SEARCH_ICON_SCALING_FACTOR,
          Animation.RELATIVE_TO_SELF, 0.5f,
          Animation.RELATIVE_TO_SELF, 0.5f);
      
      scaleAnim.setInterpolator(new LinearInterpolator());
      scaleAnim.setDuration(SEARCH_ANIMATION_DURATION);
      
      if (!ANIMATION_TEST) {
        scaleAnim.setRepeatCount(RotateAnimation.INFINITE);
      } else {
        scaleAnim.setAnimationListener(new Animation.AnimationListener() {
          @Override
          public void onAnimationStart(Animation animation) {}
          @Override
          public void onAnimationRepeat(Animation animation) {}
          
          @Override
          public void onAnimationEnd(Animation animation) {
            // Moving on to the shrink step happens only while an animation is still attached.
            if (mSearchIconCircle.getAnimation() != null) {
              mSearchIconCircle.setAnimation(null);
              
              // Iterative animation for testing
              startSearchCircleAnimation2();
            }
          }
        });
      }
      
      mSearchIconCircle.startAnimation(scaleAnim);
    }
  }
  
  private void startSearchCircleAnimation2() {
    // Shrinks the circle from 1.3125 back to 1.0 and then hands back to
    // startSearchCircleAnimation1, so the circle pulses in and out in test mode.
    if (isResumed() && isResumed() && mSearchIconCircle != null && mSearchIconCircle.getAnimation() == null) {
      ScaleAnimation scaleAnim = new ScaleAnimation(
          MAX_SEARCH_ICON_SCALING_FACTOR, 1.0f,
          MAX_SEARCH_ICON_SCALING_FACTOR, 1.0f,
          Animation.RELATIVE_TO_SELF, 0.5f,
          Animation.RELATIVE_TO_SELF, 0.5f);
      
      scaleAnim.setInterpolator(new LinearInterpolator());
      scaleAnim.setDuration(SEARCH_ANIMATION_DURATION);
      scaleAnim.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {}
        @Override
        public void onAnimationRepeat(Animation animation) {}
        
        @Override
        public void onAnimationEnd(Animation animation) {
          if (mSearchIconCircle.getAnimation() != null) {
            mSearchIconCircle.setAnimation(null);
            
            // Iterative animation for testing
            startSearchCircleAnimation1();
          }
        }
      });
      
      mSearchIconCircle.startAnimation(scaleAnim);
    }
  }
  
  private void stopSearchAnimation() {
    if (mSearchIcon != null && mSearchIcon.getAnimation() != null) {
      mSearchIcon.clearAnimation();
    }
    stopSearchCircleAnimation();
    
    // Dropping STOP_SEARCH stops a search that has already ended from later showing the refresh
    // button.
    mProcessHandler.removeMessages(STOP_SEARCH);
  }
  
  private void stopSearchCircleAnimation() {
    if (mSearchIconCircle != null && mSearchIconCircle.getAnimation() != null) {
      mSearchIconCircle.clearAnimation();
    }
  }
  
  /**
   * Reached through STOP_SEARCH after ten seconds without a device; it replaces the search icons
   * with the refresh button and the not_found_recorder text.
   */
  private void showRefreshButton() {
    if (isResumed()) {
      if (isLogoMoved()) {
        stopSearchAnimation();
        if (mWifiIcon != null) {
          mWifiIcon.setVisibility(View.GONE);
        }
        if (mSearchIcon != null) {
          mSearchIcon.setVisibility(View.GONE);
        }
        if (mSearchIconCircle != null) {
          mSearchIconCircle.setVisibility(View.GONE);
        }
        
        if (mRefreshButton != null) {
          mRefreshButton.setVisibility(View.VISIBLE);
        }
        
        showStateView(R.string.not_found_recorder);
      } else {
        moveLogoWithAnimation(new Runnable() {
          @Override
          public void run() {
            if (mRefreshButton != null) {
              mRefreshButton.setVisibility(View.VISIBLE);
              
              AlphaAnimation animation = new AlphaAnimation(0, 1);
              animation.setDuration(FADE_IN_DURATION);
              mRefreshButton.startAnimation(animation);
            }
            
            showStateView(R.string.not_found_recorder);
          }
        });
      }
    }
  }
    
  /**
   * The logo counts as moved while any animation is attached: from the start of the slide, and
   * afterwards because fillAfter keeps the slide attached until initView clears it.
   */
  private boolean isLogoMoved() {
    return mLogoView != null && mLogoView.getAnimation() != null;
  }
  
  private void moveLogoWithAnimation(final Runnable completion) {
    // Returns without running completion if the logo already has an animation attached.
    if (isResumed() && mLogoView != null && mLogoView.getAnimation() == null) {
      int logoMarginTop = getResources().getDimensionPixelOffset(
          R.dimen.welcome_logo_margin_top);
      // For example, a margin of 40 px and a current top of 300 px give deltaY = -260, which
      // slides the logo 260 px up.
      int deltaY = logoMarginTop - mLogoView.getTop();
      
      TranslateAnimation moveUpTranslate = new TranslateAnimation(
          Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
          Animation.ABSOLUTE, 0, Animation.ABSOLUTE, deltaY);
      
      moveUpTranslate.setDuration(LOGO_ANIMATION_DURATION);
      // Layout is not changed, so fillAfter is what keeps the logo at its new spot after the slide
      // ends.
      moveUpTranslate.setFillAfter(true);
      moveUpTranslate.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {}
        @Override
        public void onAnimationRepeat(Animation animation) {}
        
        @Override
        public void onAnimationEnd(Animation animation) {
          if (completion != null) {
            completion.run();
          }
        }
      });
      
      mLogoView.startAnimation(moveUpTranslate);
    }
  }
  
  private void finishDelayed() {
    // Only the latest call counts: FINISH fires 1000 ms after the last call.
    mProcessHandler.removeMessages(FINISH);
    mProcessHandler.sendEmptyMessageDelayed(FINISH, FINISH_DELAY);
  }
  
  private void finish() {
    if (isResumed() && mDelegate != null) {
      // Set before the delegate runs, so any onPause that follows leaves the UPnP service running.
      mFinished = true;
      mDelegate.onFinishWelcomeFragment();
    }
  }
  
  private void showStateView(int resId) {
    if (mStateView != null) {
      // The text is always replaced, but the fade-in happens only when the view first becomes
      // visible, so later status changes swap text without fading.
      mStateView.setText(resId);
      if (mStateView.getVisibility() != View.VISIBLE) {
        mStateView.setVisibility(View.VISIBLE);
        
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(FADE_IN_DURATION);
        mStateView.startAnimation(animation);
      }
      if (mInfoView != null && mInfoView.getVisibility() == View.VISIBLE) {
        mInfoView.setVisibility(View.GONE);
      }
    }
  }
  
  /**
   * Runs the connectivity check on a worker thread and hands the result to the UI thread.
   */
  class ConnectivityTask extends AsyncTask<Void, Void, Boolean> {
    @Override
    protected Boolean doInBackground(Void... params) {
      boolean connected = false;
      int i = 0; 
      
      try {
        while (i <  NETWORK_CHECK_COUNT) {
          // All three checks always run. The result is true if any check saw a network while
          // resumed, so offline, online, offline gives true.
          if (isResumed() && NetworkUtils.isNetworkConnected(getActivity())) {
            connected = true;
          }
          Thread.sleep(1000);
          
          i++;
        }
      } catch (Exception e) {
        // Stop checking and keep the result so far
      }

      // An exception ends the loop early but keeps whatever was found up to that point.
      return connected;
    }
    
    @Override
    protected void onPostExecute(Boolean connected) {
      // The result is ignored if the fragment was paused during the roughly three-second check.
      if (isResumed()) {
        // Start a device discovery if connected.
        // Otherwise, show connectivity error
        if (connected && mUpnpServiceController != null) {
          // A service that was just started begins discovery through didStartUpnpService; a
          // service that is already running starts discovery here.
          if (!mUpnpServiceController.isUpnpServiceRunning()) {
            mUpnpServiceController.startUpnpService();
          } else {
            startDiscovery();
          }
        } else {
          // Reached when the network is down or no controller exists; a running service is stopped
          // so the next resume starts it fresh.
          showConnectivityError();
          if (mUpnpServiceController != null 
              && mUpnpServiceController.isUpnpServiceRunning()) {
            mUpnpServiceController.stopUpnpService();
          }
        }
      }
    } 
  }
  
  /**
   * Inner handler on the main looper that carries the two timed steps: FINISH calls finish(), and
   * STOP_SEARCH detaches the discovery listener and shows the refresh button.
   */
  class ProcessHandler extends Handler {
    public ProcessHandler(Looper looper) {
      super(looper);
    }
    
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case FINISH:
          finish();
          break;
        case STOP_SEARCH:
          stopDiscovery();
          showRefreshButton();
          break;
        default:
          break;
      }
    }
  }
}
