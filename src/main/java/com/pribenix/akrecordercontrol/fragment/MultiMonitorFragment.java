/*
 * Shows up to four monitor items, one per selected recorder in order. The user can toggle each
 * item to add its recorder to the manager's current recorders or remove it. Item views are found
 * in onViewCreated, then bound to recorders and click handling in onActivityCreated, and rebound
 * whenever the manager reports a new selection. Items are paused and resumed with the fragment's
 * own pause, resume and hidden state. They are dismissed, and the listener unregistered, only in
 * onDestroy, not when the view is destroyed.
 */
package com.pribenix.akrecordercontrol.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pribenix.akrecordercontrol.R;
import com.pribenix.akrecordercontrol.RecorderControlApplication;
import com.pribenix.akrecordercontrol.model.Recorder;
import com.pribenix.akrecordercontrol.model.RecorderManager;
import com.pribenix.akrecordercontrol.model.RecorderManagerListener;
import com.pribenix.akrecordercontrol.widget.MultiNumberView;
import com.pribenix.akrecordercontrol.widget.TypefaceHelper;
import com.pribenix.upnp.utils.LogHelper;

public class MultiMonitorFragment extends Fragment implements
		RecorderManagerListener, View.OnClickListener {
	private final String TAG = LogHelper.makeLogTag(MultiMonitorFragment.class);
	
	private RecorderManager mRecorderManager = null;
	private MultiMonitorItem[] mMonitorItems = null;

	public static MultiMonitorFragment newInstance() {
		return new MultiMonitorFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogHelper.d(TAG, "onCreateView", "Create MultiMonitorFragment");
		return inflater.inflate(R.layout.multi_monitor_fragment, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		LogHelper.d(TAG, "onViewCreated", "MultiMonitorFragment is created");
		
		// Fixed at four slots: recorders past the fourth are not shown, and slots past the end of
		// the selection get a null recorder.
		mMonitorItems = new MultiMonitorItem[4];
		mMonitorItems[0] = (MultiMonitorItem) view.findViewById(R.id.device1);
		mMonitorItems[1] = (MultiMonitorItem) view.findViewById(R.id.device2);
		mMonitorItems[2] = (MultiMonitorItem) view.findViewById(R.id.device3);
		mMonitorItems[3] = (MultiMonitorItem) view.findViewById(R.id.device4);
		
		MultiNumberView deviceNumberView = (MultiNumberView) view.findViewById(R.id.device_number_view);
		if (deviceNumberView != null) {
			deviceNumberView.setTypeface(TypefaceHelper.getInstance(getActivity()).getRobotoMTypeface());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		LogHelper.d(TAG, "onActivityCreated", "MultiMonitorFragment Activity is created");

		// getting the recorder manager instance and registering multi monitor
		// fragment.
		mRecorderManager = RecorderControlApplication.getInstance()
				.getRecorderManager();
		// Registration comes after onViewCreated has filled mMonitorItems, so any selection change
		// reported from here on has items to rebind.
		mRecorderManager.addRecorderManagerListener(this);

		// Bind selected recorder into monitor items.
		if (mMonitorItems != null) {
			Recorder[] selectedRecorders = mRecorderManager
					.getSelectedRecorders();
			for (int i = 0; i < mMonitorItems.length; i++) {
				if (mMonitorItems[i] != null) {
					mMonitorItems[i].setActivity(getActivity());
					mMonitorItems[i].setOnClickListener(this);
					// For example, with two selected recorders, items 0 and 1 get them and items 2
					// and 3 get null.
					if (selectedRecorders != null
							&& i < selectedRecorders.length) {
						mMonitorItems[i].setRecorder(selectedRecorders[i]);
					} else {
						mMonitorItems[i].setRecorder(null);
					}
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		LogHelper.d(TAG, "onResume", "MultiMonitorFragment is resumed");

		resumeMonitorItems();
	}

	@Override
	public void onPause() {
		super.onPause();

		LogHelper.d(TAG, "onPause", "MultiMonitorFragment is paused");

		pauseMonitorItems();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		LogHelper.d(
				TAG,
				"onHiddenChanged",
				new StringBuilder("MultiMonitorFragment is ").append(
						hidden ? "hidden" : "shown").toString());

		// Hide and show transactions do not trigger onPause or onResume, so this keeps the items
		// paused while the fragment is hidden.
		if (hidden) {
			pauseMonitorItems();
		} else {
			resumeMonitorItems();
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		LogHelper.d(TAG, "onDestroyView", "MultiMonitorFragment view is destroyed");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		LogHelper.d(TAG, "onDestroy", "MultiMonitorFragment is destroyed");

		// Each item is dismissed once the fragment itself is destroyed, and then the fragment
		// stops listening to the manager.
		if (mMonitorItems != null) {
			for (MultiMonitorItem monitorItem : mMonitorItems) {
				if (monitorItem != null) {
					monitorItem.dismiss();
				}
			}
		}
		if (mRecorderManager != null) {
			mRecorderManager.removeRecorderManagerListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (v instanceof MultiMonitorItem) {
			MultiMonitorItem itemView = (MultiMonitorItem) v;
			// The toggle reads the item's own activated state. An item with no recorder still
			// changes its highlight, but the manager is only called when a recorder is bound.
			boolean activated = !itemView.isActivated();
			itemView.setActivated(activated);

			Recorder monitorRecorder = itemView.getRecorder();
			if (monitorRecorder != null && mRecorderManager != null) {
				if (activated) {
					// Add to current recorders
					mRecorderManager.addToCurrentRecorders(monitorRecorder);
				} else {
					// Remove from current recorders
					mRecorderManager.removeFromCurrentRecorders(monitorRecorder);
				}
			}
		}
	}

	@Override
	public void onChangeSelectedRecorders(Recorder[] selectedRecorders) {
		if (mMonitorItems != null) {
			for (int i = 0; i < mMonitorItems.length; i++) {
				if (mMonitorItems[i] != null) {
					if (selectedRecorders != null
							&& i < selectedRecorders.length) {
						mMonitorItems[i].setRecorder(selectedRecorders[i]);
					} else {
						mMonitorItems[i].setRecorder(null);
					}
					// A new selection clears every item's highlight; the manager's current
					// recorders are not changed here.
					mMonitorItems[i].setActivated(false);
				}
			}
		}
	}

	@Override
	public void onChangeCurrentRecorders(Recorder[] currentRecorders) {
		// Nothing to do
	}

	@Override
	public void onChangeTabIndex(int prevIndex, Recorder prevRecorder,
			int currentIndex, Recorder currentRecorder) {
		// Nothing to do
	}

	private void resumeMonitorItems() {
		if (mMonitorItems != null) {
			for (MultiMonitorItem monitorItem : mMonitorItems) {
				if (monitorItem != null) {
					monitorItem.resume();
				}
			}
		}
	}

	private void pauseMonitorItems() {
		if (mMonitorItems != null) {
			for (MultiMonitorItem monitorItem : mMonitorItems) {
				if (monitorItem != null) {
					monitorItem.pause();
				}
			}
		}
	}
}
