/*
 * Shows a popup list of discovered UPnP devices for the user to pick recorders from, then commits
 * the picks to the shared RecorderManager. onActivityCreated fills the adapter from the manager's
 * discovered list and current selection, then registers for discovery events, which update the
 * adapter on the UI thread. Tapping an item changes the selection in the adapter only. Confirm
 * copies that selection into the manager and hides the popup, while close hides it only if the
 * manager already holds a selection. After the layout reports the end of its hide animation, the
 * delegate is notified.
 */
package com.pribenix.akrecordercontrol.fragment;

import android.app.Activity;
import android.app.ListFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.pribenix.akrecordercontrol.R;
import com.pribenix.akrecordercontrol.RecorderControlApplication;
import com.pribenix.akrecordercontrol.model.RecorderManager;
import com.pribenix.akrecordercontrol.widget.AnimatingRelativeLayout;
import com.pribenix.akrecordercontrol.widget.AnimatingRelativeLayout.AnimatingRelativeLayoutDelegate;
import com.pribenix.akrecordercontrol.widget.TypefaceHelper;
import com.pribenix.upnp.control.UpnpDeviceDiscoveryListener;
import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.utils.LogHelper;

import java.util.List;
import java.util.Locale;

public class PopoverDeviceListFragment extends ListFragment implements
		UpnpDeviceDiscoveryListener,
		OnClickListener,
		AnimatingRelativeLayoutDelegate {

	/**
	 * Delegate for PopoverDeviceListFragment
	 */
	public interface PopoverDeviceListFragmentDelegate {

		/**
		 * Call When this fragment is finished
		 */
		public void onFinishPopoverDeviceListFragment();
	}
	
	private final String TAG = LogHelper.makeLogTag(PopoverDeviceListFragment.class);
	
	/**
	 * Message code that ProcessHandler handles to end a refresh; REFRESH_DURATION is its delay in
	 * milliseconds, so a refresh window lasts 10 seconds.
	 */
	private final int STOP_REFRESH = 0;
	private final int REFRESH_DURATION = 10000;

	/**
	 * Recorder Manager
	 */
	private RecorderManager			mRecorderManager = null;
	
	/**
	 * May be null, and onHideAnimationEnd then notifies no one; it is kept only in this field, not
	 * in the arguments bundle.
	 */
	private PopoverDeviceListFragmentDelegate	mDelegate = null;
	
	/**
	 * Background Layout
	 */
	private AnimatingRelativeLayout	mPopupLayout = null;
	
	/**
	 * Button for refresh recorder list
	 */
	private ImageButton				mRefreshButton = null;
	
	/**
	 * Button for confirm recorder list
	 */
	private Button					mConfirmButton = null;
	
	/**
	 * Button for cancel recorder list
	 */
	private Button					mCloseButton = null;
	
	/**
	 * List of Device
	 */
	private PopoverDeviceListAdapter	mListAdapter = null;
	
	/**
	 * It is refreshing
	 */
	private boolean					mRefreshing = false;
	
	/**
	 * For internal working
	 */
	private ProcessHandler			mHandler = null;
	
	/**
	 * Key name for animate flag
	 */
	private static final String ANIMATE = "animate";
	
	/**
	 * Constructor
	 */
	public PopoverDeviceListFragment() {
		super();
	
		if (mHandler == null) {
			// Bound to the main looper so STOP_REFRESH is handled on the UI thread, where the
			// refresh button's animation can be changed.
			mHandler = new ProcessHandler(Looper.getMainLooper());
		}
	}
	
	/**
	 * Generate new fragment
	 * @param delegate	Fragment delegate
	 * @param animate	whether the popup is shown with animation
	 */
	public static PopoverDeviceListFragment newInstance(PopoverDeviceListFragmentDelegate delegate, boolean animate) {
		PopoverDeviceListFragment fragment = new PopoverDeviceListFragment();
		fragment.setDelegate(delegate);
		
		// The animate flag goes into the arguments bundle, while the delegate is held only in a
		// field.
		Bundle args = new Bundle();
		args.putBoolean(ANIMATE, animate);
		fragment.setArguments(args);
		
		return fragment;
	}
	
	/**
	 * Set fragment delegate
	 * @param delegate	delegate instance
	 */
	public void setDelegate(PopoverDeviceListFragmentDelegate delegate) {
		mDelegate = delegate;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogHelper.d(TAG, "onCreateView", "Create PopoverDeviceListFragment");
		
		return inflater.inflate(R.layout.popover_device_list_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		LogHelper.d(TAG, "onViewCreated", "PopoverDeviceListFragment is created");
		
		Bundle args = getArguments();
		// A missing key reads as false, so the layout stays visible from the start.
		boolean animate = args.getBoolean(ANIMATE, false);
		
		mPopupLayout = (AnimatingRelativeLayout)view.findViewById(R.id.popup_layout);
		if (mPopupLayout != null) {
			// With animation the layout starts GONE and is revealed by the show() call at the end
			// of onActivityCreated.
			if (animate) {
				mPopupLayout.setVisibility(View.GONE);
			}
			mPopupLayout.setDelegate(this);
		}
		
		mRefreshButton = (ImageButton)view.findViewById(R.id.refresh_button);
		if (mRefreshButton != null) {
			mRefreshButton.setOnClickListener(this);
		}
		
		mConfirmButton = (Button)view.findViewById(R.id.confirm_button);
		if (mConfirmButton != null) {
			mConfirmButton.setTypeface(TypefaceHelper.getInstance(getActivity()).getRobotoMTypeface());
			mConfirmButton.setOnClickListener(this);
		}
		
		mCloseButton = (Button)view.findViewById(R.id.close_button);
		if (mCloseButton != null) {
			mCloseButton.setTypeface(TypefaceHelper.getInstance(getActivity()).getRobotoMTypeface());
			mCloseButton.setOnClickListener(this);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		LogHelper.d(TAG, "onActivityCreated", "PopoverDeviceListFragment Activity is created");
		
		// The list and selection are read before the listener is registered; onResume reloads the
		// list afterwards, so devices found in between still appear.
		mRecorderManager = RecorderControlApplication.getInstance().getRecorderManager();

		List<UpnpDevice> deviceList = mRecorderManager.getDiscoverdDeviceList();
		UpnpDevice[] selectedDevices = mRecorderManager.getSelectedDevices();
		
		mListAdapter = new PopoverDeviceListAdapter(getActivity());
		
		setListAdapter(mListAdapter);
		
		if (mRecorderManager != null) {
			mListAdapter.setDeviceList(deviceList);
			mListAdapter.setSelectedDevices(selectedDevices);
			mRecorderManager.addRecorderDiscoveryListener(this);
		}
		
		ListView listView = getListView();
		if (listView != null) {
			// A transparent selector removes the press highlight; selection is shown by each
			// item's number badge instead.
			listView.setSelector(android.R.color.transparent);
		}
		
		if (mCloseButton != null) {
			// Without a committed selection the close button is hidden, so the popup can only be
			// left by confirming at least one device.
			if ((selectedDevices == null) || (selectedDevices.length <= 0)) {
				mCloseButton.setVisibility(View.GONE);
			}
		}
		
		if (mPopupLayout != null) {
			mPopupLayout.show();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		LogHelper.d(TAG, "onResume", "PopoverDeviceListFragment is resumed");
		
		Activity activity = getActivity();
		if (activity != null) {
			// The whole list is reloaded because onAddDevice and onRemoveDevice drop events while
			// the fragment is not resumed.
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if ((mRecorderManager != null) && (mListAdapter != null)) {
						mListAdapter.setDeviceList(mRecorderManager.getDiscoverdDeviceList());
						mListAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		LogHelper.d(TAG, "onPause", "PopoverDeviceListFragment is paused");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogHelper.d(TAG, "onDestroy", "PopoverDeviceListFragment is destroyed");
		
		if (mRecorderManager != null) {
			// Unregistering stops discovery callbacks from reaching this fragment after destroy.
			mRecorderManager.removeRecorderDiscoveryListener(this);
		}
		
		if (mListAdapter != null) {
			mListAdapter.dismiss();
		}
		
		if (mRefreshButton != null) {
			mRefreshButton.setAnimation(null);
		}
		
		// Drops any pending STOP_REFRESH so the handler does not act on this fragment after
		// destroy.
		mHandler.removeMessages(STOP_REFRESH);
	}
	
	/**
	 * Runs on the UI thread. While mRefreshing is true, calls do nothing, so taps inside the
	 * 10-second window do not start another rescan. Only the STOP_REFRESH message clears the flag.
	 */
	public void refresh() {
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (!mRefreshing) {
						startRefreshAnimation();
						if (mRecorderManager != null) {
							mRecorderManager.refreshDeviceList();
						}
						mRefreshing = true;
					}
				}
			});
		}
	}
	
	/**
	 * Spins the button from 0 to 359 degrees about its centre, once every 1000 ms at a linear
	 * rate, repeating without end. No new animation is started if one is already attached. Either
	 * way the pending stop message is replaced, so the spin ends REFRESH_DURATION after the latest
	 * call.
	 */
	private void startRefreshAnimation() {
		if (mRefreshButton != null) {
			Animation animation = mRefreshButton.getAnimation();
			if (animation == null) {
				RotateAnimation  rotate = new RotateAnimation(
						0.0f,
						359.f,
						RotateAnimation.RELATIVE_TO_SELF,
						0.5f,
						RotateAnimation.RELATIVE_TO_SELF,
						0.5f);
				rotate.setInterpolator(new LinearInterpolator());
				rotate.setRepeatCount(RotateAnimation.INFINITE);
				rotate.setDuration(1000);
				mRefreshButton.startAnimation(rotate);
			}
			
			mHandler.removeMessages(STOP_REFRESH);
			mHandler.sendEmptyMessageDelayed(STOP_REFRESH, REFRESH_DURATION);
		}
	}
	
	private void stopRefreshAnimation() {
		if (mRefreshButton != null) {
			mRefreshButton.setAnimation(null);
		}
	}
	
	/**
	 * Starts the layout's hide; the delegate is told only later, from onHideAnimationEnd.
	 */
	public void hidePopup() {
		if (mPopupLayout != null) {
			mPopupLayout.hide();
		}
	}
	
	/**
	 * Toggles the tapped device in the adapter. A selected device is deselected and the whole list
	 * redrawn. An unselected one is added only while fewer than the manager's maximum are
	 * selected, and only the tapped view gets its new number. Example: with a maximum of 2 and two
	 * devices already picked, tapping a third does nothing. Nothing reaches the manager until
	 * confirm.
	 */
	@Override
	public void onListItemClick(final ListView listView, final View view, final int position, long id) {
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (mListAdapter != null) {
						UpnpDevice device = (UpnpDevice)mListAdapter.getItem(position);
						List<UpnpDevice> selectedDevices = mListAdapter.getSelectedDevices();
						if (selectedDevices.contains(device)) {
							mListAdapter.deselectDevice(device);
							mListAdapter.notifyDataSetChanged();
						} else if (selectedDevices.size() < mRecorderManager.getMaxSelectableDeviceCount()){
							int selectedNum = mListAdapter.selectDevice(device);
							PopoverDeviceListItem itemView = (PopoverDeviceListItem)view;
							itemView.setSelectionNumber(selectedNum);
						}
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refresh_button:
			refresh();
			break;
		// Checks the manager's committed selection, not the adapter's, so taps made since opening
		// are not saved and the popup stays open if nothing was ever confirmed.
		case R.id.close_button:
			{
				UpnpDevice[] selectedDevices = null; 
				if (mRecorderManager != null) {
					selectedDevices = mRecorderManager.getSelectedDevices();
				}

				if ((selectedDevices != null) && (selectedDevices.length > 0)) {
					hidePopup();
				}
			}
			break;
		// Writes the adapter's selection to the manager and hides; an empty selection leaves the
		// popup open and the manager unchanged.
		case R.id.confirm_button:
			if (mListAdapter != null) {
				List<UpnpDevice> selectedDevices = mListAdapter.getSelectedDevices();
				if ((selectedDevices != null) && (selectedDevices.size() > 0)) {
					if (mRecorderManager != null) {
						mRecorderManager.setSelectedDevices(selectedDevices);
					}
					hidePopup();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onShowAnimationEnd() {
	}

	@Override
	public void onHideAnimationEnd() {
		if (mDelegate != null) {
			mDelegate.onFinishPopoverDeviceListFragment();
		}
	}

	@Override
	public void onAddDevice(final UpnpDevice device) {
		// Events that arrive while the fragment is not resumed are dropped, and onResume rebuilds
		// the list. The list is redrawn only when addDevice returns true.
		if (isResumed()) {
			LogHelper.d(TAG, "onAddDevice", "Added - " + device.toString());
			
			Activity activity = getActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (mListAdapter != null) {
							if (mListAdapter.addDevice(device)) {
								mListAdapter.notifyDataSetChanged();
							}
						}
					}
				});
			}
		}
	}

	@Override
	public void onRemoveDevice(final UpnpDevice device) {
		// Same gating as onAddDevice; the list is redrawn only when removeDevice returns true.
		if (isResumed()) {
			LogHelper.d(TAG, "onRemoveDevice", "Removed - " + device.toString());
			
			Activity activity = getActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (mListAdapter != null) {
							if (mListAdapter.removeDevice(device)) {
								mListAdapter.notifyDataSetChanged();
							}
						}
					}
				});
			}
		}
	}
	
	@Override
	public void onChangeSelectedDevices(UpnpDevice[] devices) {
		LogHelper.d(
				TAG,
				"onChangeSelectedDevices",
				String.format(
						Locale.US,
						"Changed devices selection(%d)",
						(devices != null) ? devices.length : 0
				)
		);
	}
	
	/**
	 * Inner class, so it reaches the fragment's fields directly; onDestroy removes its pending
	 * message.
	 */
	class ProcessHandler extends Handler {
		
		/**
		 * Constructor
		 * @param looper	message loop
		 */
        public ProcessHandler(Looper looper) {
            super(looper);
        }
 
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Ends the refresh window: the spin is removed and refresh() accepts the next request.
            case STOP_REFRESH:
            	stopRefreshAnimation();
            	mRefreshing = false;
            	break;
            default:
        		break;
            }
        }
    }
}
