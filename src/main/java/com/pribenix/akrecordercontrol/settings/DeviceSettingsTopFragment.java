/*
 * Hosts the device settings screens as a stack of child fragments. When its view is created it
 * places a DeviceSettingsFragment at the base. As the delegate of each settings fragment, it
 * pushes detail screens onto the child back stack and pops them again. When a pop finds the stack
 * empty, meaning the base screen is showing, it asks its own delegate to close the whole
 * container.
 */
package com.pribenix.akrecordercontrol.settings;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pribenix.akrecordercontrol.R;
import com.pribenix.upnp.utils.LogHelper;

/**
 * {@link BaseSettingsFragment}들의 기본 컨테이너 {@link Fragment}
 * 
 */
public class DeviceSettingsTopFragment extends Fragment implements BaseSettingsFragment.SettingsFragmentDelegate {
	
	/**
	 * Called on the owner of this container when popBackSettingsFragment finds nothing left to
	 * pop.
	 */
	public interface DeviceSettingsTopFragmentDelegate {
		public void onFinishDeviceSettingsTopFragment();
	}
	
	private final String TAG = LogHelper.makeLogTag(DeviceSettingsTopFragment.class);
	
	// ====================================================================================
	// MEMBERS
	// ====================================================================================
	
	private DeviceSettingsTopFragmentDelegate mDelegate = null;
	
	// ====================================================================================
	// CONSTRUCTORS AND FACTORY METHODS
	// ====================================================================================
	
	public static DeviceSettingsTopFragment newInstance(DeviceSettingsTopFragmentDelegate delegate) {
		DeviceSettingsTopFragment fragment =  new DeviceSettingsTopFragment();
		fragment.setDelegate(delegate);
		
		return fragment;
	}
	
	// ====================================================================================
	// PUBLIC METHODS
	// ====================================================================================
	
	/**
	 * Sets the delegate.
	 * @param delegate the delegate
	 */
	public void setDelegate(DeviceSettingsTopFragmentDelegate delegate) {
		// May be null; then a pop on the base screen does nothing.
		mDelegate = delegate;
	}
	
	// ====================================================================================
	// OVERRIDDEN METHODS
	// ====================================================================================
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.device_settings_top_fragment, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// The base screen is added without addToBackStack, so it can never be popped and marks the
		// bottom of the stack. This runs each time the view is created and replaces the content
		// with a fresh base screen.
		FragmentTransaction tr = getChildFragmentManager().beginTransaction();
		tr.replace(R.id.content_layout, DeviceSettingsFragment.newInstance(this));
		tr.commit();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		LogHelper.d(TAG, "onResume", "DeviceSettingsTopFragment is resumed");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		LogHelper.d(TAG, "onPause", "DeviceSettingsTopFragment is paused");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		LogHelper.d(TAG, "onDestroy", "DeviceSettingsTopFragment is destroyed");
	}
	
	// ====================================================================================
	// BaseSettingsFragment.SettingsFragmentDelegate INTERFACE
	// ====================================================================================
	
	@Override
	public void pushSettingsFragment(BaseSettingsFragment settingsFragment) {
		FragmentTransaction tr = getChildFragmentManager().beginTransaction();
		// Slides in from the right when pushing, and the pop animations reverse that direction
		// when the entry is popped.
		tr.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_left, R.animator.slide_out_right);
		tr.replace(R.id.content_layout, settingsFragment);
		// Recording the transaction lets popBackSettingsFragment return to the previous screen.
		tr.addToBackStack(null);
		tr.commit();
	}
	
	@Override
	public void popBackSettingsFragment() {
		FragmentManager fm = getChildFragmentManager();
		// popBackStackImmediate returns false when nothing was on the stack, i.e. only the base
		// screen is shown.
		if (!fm.popBackStackImmediate()) {
			if (mDelegate != null) {
				mDelegate.onFinishDeviceSettingsTopFragment();
			}
		}
	}
}
